// Stand-in for the native PDF engine's document view manager, which can't be had: the app only
// passes it along.
package com.adobe.reader;

public class ARDocViewManager
{
}
