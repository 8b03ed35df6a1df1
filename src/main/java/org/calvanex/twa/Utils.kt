/*
 * Declares Utils, an empty class with no members.
 */
package org.calvanex.twa

class Utils {}
