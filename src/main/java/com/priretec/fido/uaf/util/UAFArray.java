/*
 * Returns a new array one element longer than the input, with the given item placed last. It
 * copies the input into an ArrayList, adds the item and converts back. The input array is left
 * unchanged.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.protocol.UAFObject;

import java.util.ArrayList;
import java.util.Arrays;

public class UAFArray
{
    public static UAFObject[] appendObject(final UAFObject uafObject, final UAFObject[] a) {
        final ArrayList<UAFObject> list = new ArrayList<UAFObject>(Arrays.asList(a));
        list.add(uafObject);
        return list.toArray(new UAFObject[list.size()]);
    }
    
    public static Object[] appendItem(final Object o, final Object[] a) {
        // The result is always a plain Object[], whatever the runtime type of the input.
        final ArrayList list = new ArrayList(Arrays.asList(a));
        list.add(o);
        return list.toArray(new Object[list.size()]);
    }
}
