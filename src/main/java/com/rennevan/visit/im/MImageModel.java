package com.rennevan.visit.im;

/**
 * The oz part of an image message.
 */
public class MImageModel {
	public int w;
	public int h;
}
