/*
 * Task subclass that overrides nothing, so both lifecycle hooks stay empty.
 */
package com.alrolor.launchclobotmini.service.task

class EmptyTask: Task()
