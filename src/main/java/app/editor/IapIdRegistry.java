/*
 * Keeps one shared list of IAP ids in insertion order without duplicates; reset must run first,
 * because the list is null until then.
 */
package app.editor;

import java.util.ArrayList;

public class IapIdRegistry
{
    public static ArrayList<String> ids;
    public static void addId(String id)
    {
        if(!ids.contains(id))
        {
            ids.add(id);
        }
    }

    public static String[] getIds()
    {
        return ids.toArray(new String[ids.size()]);
    }

    public static void reset()
    {
        ids=new ArrayList<String>();
    }
}
