/*
 * Wraps a server response whose nested object carries a single result string.
 */
package com.stfalcon.cookorama.entities;

public class ResultRegId{
    public Response response;

    public class Response{
        public String result;
    }
}
