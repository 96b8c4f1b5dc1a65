/*
 * Holds an integer error code with a value and an optional extra value, both of type T. Only the
 * constructors set the fields, and with the two-argument constructor ext stays null.
 */
package com.ralvalor.cicssclient.main;

public class Result<T> {

    private int errcode;
    private T value;
    private T ext;

    public Result(int errcode, T value) {
        this.errcode = errcode;
        this.value = value;
    }

    public Result(int errcode, T value, T ext) {
        this.errcode = errcode;
        this.value = value;
        this.ext = ext;
    }

    public int getErrcode() {
        return errcode;
    }

    public T getValue() {
        return value;
    }
    
    public T getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "Result{" +
                "errcode=" + errcode +
                ", value=" + value +
                ", ext=" + ext +
                '}';
    }
}
