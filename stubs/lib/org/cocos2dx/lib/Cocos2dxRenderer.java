/*
 * Stand-in for the Java part of the cocos2d-x engine (the engine is a host, not in this project):
 * the renderer that the game's GL view is given. Drawing is the engine's, so it has no members here.
 */
package org.cocos2dx.lib;

/**
 * Unlike the cocos2d-x class, it does not implement GLSurfaceView.Renderer.
 */
public class Cocos2dxRenderer {
}
