package com.alvabex.android.tv.service.launch;

/** A unit of launch work; named only in the launch preload list. */
public class LaunchTask {
}
