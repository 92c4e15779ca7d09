/*
 * Pairs a Runnable with a name in two package-private fields.
 */
package com.fendanex.quiniela;

public class Task {
    Runnable r;
    String name;

    public Task(Runnable r, String name) {
        this.r = r;
        this.name = name;
    }
}
