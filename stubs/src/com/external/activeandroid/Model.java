// Stand-in for ActiveAndroid's Model, which no registry serves: the base class that the protocol models extend.
package com.external.activeandroid;

/**
 * Empty here; ActiveAndroid's Model supplies save, delete and getId.
 */
public abstract class Model {
}
