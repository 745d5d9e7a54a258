/*
 * Holder that passes a task's output tagged with an integer type, either as one untyped object or
 * as a map of named values; callers must cast the object themselves.
 */
package com.stfalcon.cookorama.entities;

import java.util.HashMap;

public class ResultTask {
    private Object result;
    private int type;

    private HashMap<String, Object> hashMapResult;

    public void setType(int type) {
        this.type = type;
    }
    public void setResult(Object result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public Object getResult() {
        return result;
    }

    public HashMap<String, Object> getHashMapResult() {
        return hashMapResult;
    }
    public void setHashMapResult(HashMap<String, Object> hashMapResult) {
        this.hashMapResult = hashMapResult;
    }
}
