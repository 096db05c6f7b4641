/*
 * Empty class with no members; nothing in it runs or holds state.
 */
package com.cysavex.easyremotepro;

public class DataBindingTriggerClass {
}
