/*
 * Serializable response holder: a status string plus two arrays of NewsData records, data and
 * recommend.
 */
package com.belvenix.response;

import java.io.Serializable;

public class NewsData_YSZ implements Serializable {
    private static final long serialVersionUID = 5037736312633957760L;
    public String status;
    public NewsData[] data;
    public NewsData[] recommend;

}
