package com.seltaLix.stdachievements.Missions.Posts;

/**
 * Implemented by the activity that hosts PostsListAdapter, which calls updateUi after a post was
 * deleted and removed from the list.
 */
public interface PostsActivityInterface {
    void updateUi();
}
