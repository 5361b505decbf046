/*
 * Empty interface for the shell's model layer; it declares no methods.
 */
package com.evtetec.smarthome.shell.model;

public interface MainModel{

}
