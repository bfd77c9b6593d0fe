/*
 * Callback through which UserMan reports the outcome of a user-data write.
 */
package com.seltaLix.stdachievements.backend;

public interface UserInterface {
    void userinfoState(int state, int errCode);
}
