package com.example;

import io.ralvara.aop.AopApplicationContext;

/**
 * The runnable example of {@link AopApplicationContext}'s Javadoc.
 */
public class App {
    public static void main(String[] args) {
        var ctx = new AopApplicationContext("com.example");
        ctx.getBean(UserService.class).createUser("demo-user");
    }
}
