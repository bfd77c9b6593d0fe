/*
 * Callbacks a group loader reports through: a group list, one group, a completed save, or an error
 * code.
 */
package com.seltaLix.stdachievements.Group;

import java.util.List;

public interface GroupDataInterface {
    void RenderData(List<GroupDetails> groups);
    void RenderData(GroupDetails group);
    void GroupSaved();
    void Error(int errCode);

}
