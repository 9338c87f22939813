package com.belvenix.response;

import java.io.Serializable;

/**
 * One entry of the program suggestion list; no code reads its fields.
 */
public class ProgramSuggestionData implements Serializable {

	private static final long serialVersionUID = 4627060496146573898L;
}
