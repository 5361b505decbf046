/*
 * Package-private final implementation of MainModel, adding no state or behavior.
 */
package com.evtetec.smarthome.shell.model;

 final class MainModelImpl implements MainModel {

}
