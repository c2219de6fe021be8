package com.mob.moblink;

/** Stand-in for MobLink's callback: an activity that a link with a scene can open. */
public interface SceneRestorable {
	void onReturnSceneData(Scene scene);
}
