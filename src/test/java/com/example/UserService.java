package com.example;

/**
 * The interface the example's callers see; the context hands back its proxy.
 */
public interface UserService {
    void createUser(String name);
}
