/*
 * Holds one mutable static int counter shared by code in this package.
 */
package com.ibm.voicetools.grammar.weighting.commands;

class globalCounter
{
    public static int counter = 0;
}
