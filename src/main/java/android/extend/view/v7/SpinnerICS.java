/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package android.extend.view.v7;

public class SpinnerICS
{
}
