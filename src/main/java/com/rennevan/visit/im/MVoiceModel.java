package com.rennevan.visit.im;

/**
 * The oz part of a voice message; voicetime in seconds.
 */
public class MVoiceModel {
	public int voicetime;
}
