/*
 * Parses HTTP header lines one at a time inside a parser state machine and records the content
 * length, chunked transfer encoding and host. parseHeader handles each line, and a blank line sets
 * the end-of-headers flag. After that, advance hands control to the subclass's createNextState;
 * until then it clears the shared buffer and stays in this state. startBody clears the buffer and
 * moves to a BodyState.
 */
package com.networkbench.agent.impl.http.header;

import com.networkbench.agent.impl.logging.AgentLog;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.message.BasicLineParser;
import org.apache.http.util.CharArrayBuffer;

public abstract class HeaderState extends ParserState {

    public static final int BUFFER_SIZE = 128;
    /**
     * Meaningful only when contentLengthFound is true; the first valid content-length header wins
     * and later ones are ignored.
     */
    private int contentLength;
    private boolean contentLengthFound = false;
    /**
     * Set only by the first host header with a non-null value, so later host headers are skipped.
     */
    private boolean hostFound = false;
    private boolean endOfHeaders = false;
    private boolean chunked = false;

    private boolean processed = false;

    protected abstract ParserState createNextState();

    public HeaderState(ParserState parser) {
        super(parser);
    }

    @Override
    public ParserState advance() {
        // Clearing the buffer before staying lets the next header line start in an empty buffer.
        if (endOfHeaders) {
            return createNextState();
        } else {
            getBuffer().clear();
            return this;
        }
    }

    @Override
    public ParserState startBody() {
        getBuffer().clear();
        return new BodyState(this);
    }

    private boolean isBlankLine() {
        int chars = getBuffer().length();
        // A line holding only the carriage return of a CRLF ending counts as blank, just like an
        // empty one.
        return chars == 0 || (chars == 1 && getBuffer().charAt(0) == '\r');
    }

    @Override
    public boolean parseHeader(CharArrayBuffer buffer) {
        if (isBlankLine()) {
            AgentLog.log(AgentLog.TAG, "is end of header");
            endOfHeaders = true;
        } else {
            try {
                AgentLog.log(AgentLog.TAG, "raw buffer = " + buffer);
                // A malformed line throws ParseException, which the catch below turns into a false
                // result.
                Header header = BasicLineParser.DEFAULT.parseHeader(buffer);
                HeaderElement[] elements = header.getElements();

                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < elements.length; i++) {
                    stringBuilder.append(elements[i].getName());
                }
                String elementsName = stringBuilder.toString();
                AgentLog.logMessage("header.getName() = " + header.getName() + ",elements = " + elementsName);

                // Requests carrying the agent's own marker header are filtered out
                if (this instanceof ProcessHeaderState
                        && "Tingyun_Process".equalsIgnoreCase(header.getName())) {
                    AgentLog.logMessage("HTTP_HEADER = Tingyun_Process is filter");
                    // Blanks host and URL on the transaction and returns false, just as the
                    // failure paths do.
                    getOwner().getTransactionState().setHost("");
                    getOwner().getTransactionState().setUrlValue("");
                    getOwner().getTransactionState().toString();
                    return false;
                } else if (!contentLengthFound && "content-length".equalsIgnoreCase(header.getName())) {
                    // A non-numeric value throws NumberFormatException and returns false. A
                    // negative one such as "-1" also returns false but leaves contentLengthFound
                    // unset, so a later content-length header can still be accepted.
                    int length = Integer.parseInt(header.getValue());
                    if (length < 0) {
                        return false;
                    } else {
                        contentLengthFound = true;
                        this.contentLength = length;
                    }
                    AgentLog.log(AgentLog.TAG, "content-length:" + contentLength);
                } else if ("transfer-encoding".equalsIgnoreCase(header.getName())) {
                    // No found flag here, so the last transfer-encoding header decides; any value
                    // other than chunked resets this to false.
                    chunked = "chunked".equalsIgnoreCase(header.getValue());
                    AgentLog.log(AgentLog.TAG, "transfer-encoding:" + chunked);
                } else if (!hostFound && "host".equalsIgnoreCase(header.getName())) {
                    String host = header.getValue();
                    if (host != null) {
                        hostFound = true;
                        getOwner().setHost(host);
                    }
                    AgentLog.log(AgentLog.TAG, "host:" + host);
                }

            } catch (ParseException e) {
                AgentLog.log(AgentLog.TAG, "exception:" + e.getMessage());
                AgentLog.log(AgentLog.TAG, "exception:" + e.getStackTrace());

                return false;
            } catch (NumberFormatException e) {
                AgentLog.log(AgentLog.TAG, "exception:" + e.getMessage());
                AgentLog.log(AgentLog.TAG, "exception:" + e.getStackTrace());

                return false;
            }
        }

        // Reached for the blank line and for every parsed header, including names this method
        // ignores.
        return true;

    }

    public boolean isContentLengthFound() {
        return contentLengthFound;
    }

    public int getContentLength() {
        return contentLength;
    }

    @Override
    protected int getStartCapacity() {
        // Initial buffer capacity of 100, below the 128 ceiling from getMaxCapacity.
        return 100;
    }

    @Override
    protected int getMaxCapacity() {
        return BUFFER_SIZE;
    }

    public boolean isChunked() {
        return chunked;
    }


}
