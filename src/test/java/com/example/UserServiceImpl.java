/*
 * A scanned component whose one method carries Traced, so the example's aspect advises it.
 */
package com.example;

import io.ralvara.context.annotation.Component;

/**
 * The example's advised bean.
 */
@Component
public class UserServiceImpl implements UserService {

    @Traced
    @Override
    public void createUser(String name) {
        System.out.println("creating user " + name);
    }
}
