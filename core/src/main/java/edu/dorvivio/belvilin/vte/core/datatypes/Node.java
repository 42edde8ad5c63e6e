/*
 * Declares an empty class with no fields or methods.
 */
package edu.dorvivio.belvilin.vte.core.datatypes;

public class Node
{
}
