/*
 * Maps a Java class, or the field type derived from a value, to the cache class name held in that
 * class's public static CACHE_CLASS_NAME field, returning null when the field is missing or not
 * accessible.
 */
package com.privitec.tools.objects;

public class MappingFromCacheProjection extends MappingNullProvider implements Java2DBMapping
{
    @Override
    public String cacheClassNameFor(Class tryType)
    {
        try
        {
            return (String)tryType.getField("CACHE_CLASS_NAME").get(null);
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

	@Override
	public String cacheFieldTypeFor(Object value)
    {
        return (cacheClassNameFor(DefaultMappingProvider.typeOfField(value)));
    }
}
