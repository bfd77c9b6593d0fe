/*
 * Callbacks through which RegistrationHelper reports code checks and registration results.
 */
package com.seltaLix.stdachievements.Reg_wizard;

public interface RegistrationInterface {
     void RegCodeChecked(int state , String regcodeType , String regcodeGroup);
     void RegistrationTaskFinished(int state);


}
