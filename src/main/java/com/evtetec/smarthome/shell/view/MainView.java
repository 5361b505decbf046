/*
 * Empty interface for the shell's view layer, handed to MainPresenter when it is built.
 */
package com.evtetec.smarthome.shell.view;

public interface MainView {
}
