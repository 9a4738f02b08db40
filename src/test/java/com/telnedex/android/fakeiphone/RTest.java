/*
 * Checks by reflection that the generated R class holds consistent ids. The first test walks every
 * nested class except R.styleable, looking for shared ids and for classes whose fields mix type
 * bytes. The second test matches the R.styleable int arrays against the int index fields that
 * point into them. Both read static fields with a null receiver, so they rely only on R's compiled
 * constants and share no state.
 */
package com.telnedex.android.fakeiphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class RTest {

    /** Resource ids: unique across R, and one type byte (bits 16 to 23) per resource class. */
    @Test
    public void resourceIdsAreUniqueAndEachClassHasItsOwnTypeByte() throws Exception {
        Map<Integer, String> nameById = new HashMap<>();
        Map<Integer, String> classByTypeByte = new HashMap<>();
        int classes = 0;
        // R.styleable is skipped because it holds arrays and indices rather than resource ids, so
        // the count of 12 below covers only the other nested classes.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            if (type == R.styleable.class) {
                continue;
            }
            classes++;
            Integer typeByte = null;
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String name = type.getSimpleName() + "." + field.getName();
                // put returns the name already stored under this id, so any non-null result means
                // two fields share an id.
                String clash = nameById.put(id, name);
                assertNull(String.format("%s and %s share id 0x%08x", clash, name, id), clash);
                // Example: id 0x7f040003 gives (0x7f040003 >>> 16) & 0xff = 0x04.
                int fieldTypeByte = (id >>> 16) & 0xff;
                // The first field fixes its class's type byte and registers it, so a second class
                // starting with the same byte fails; a class with no fields registers nothing.
                if (typeByte == null) {
                    typeByte = fieldTypeByte;
                    String other = classByTypeByte.put(typeByte, type.getSimpleName());
                    assertNull(type.getSimpleName() + " uses the type byte of " + other, other);
                }
                assertEquals(name + " has another type byte than its class", (int) typeByte, fieldTypeByte);
            }
        }
        assertEquals(12, classes);
    }

    /** Attribute tables: each index X_name selects R.attr.name in table X; X_android_name an Android attribute. */
    @Test
    public void eachStyleableIndexSelectsTheAttributeItNames() throws Exception {
        Map<String, int[]> tables = new HashMap<>();
        for (Field field : R.styleable.class.getDeclaredFields()) {
            // Only int[] fields are tables; int fields are indices into them, handled in the
            // second pass.
            if (field.getType() == int[].class) {
                tables.put(field.getName(), (int[]) field.get(null));
            }
        }
        assertEquals(4, tables.size());
        Map<String, Integer> slotsNamed = new HashMap<>();
        for (Field field : R.styleable.class.getDeclaredFields()) {
            if (field.getType() != int.class) {
                continue;
            }
            String index = field.getName();
            // This assumes table names contain no underscore: the text before the first one names
            // the table and the rest names the attribute.
            String table = index.substring(0, index.indexOf('_'));
            int[] attrs = tables.get(table);
            assertNotNull(index + " names no table", attrs);
            String attr = index.substring(table.length() + 1);
            // An index outside its table throws ArrayIndexOutOfBoundsException, which fails the
            // test.
            int selected = attrs[field.getInt(null)];
            if (attr.startsWith("android_")) {
                // For Android attributes only the top 16 bits are compared, not one exact id.
                assertEquals(index + " selects no Android attribute", 0x0101, selected >>> 16);
            } else {
                assertEquals(index + " selects another attribute", R.attr.class.getField(attr).getInt(null), selected);
            }
            // Counting indices per table lets the final loop require as many indices as slots.
            slotsNamed.merge(table, 1, Integer::sum);
        }
        for (Map.Entry<String, int[]> table : tables.entrySet()) {
            assertEquals(table.getKey() + " has a slot no index names", table.getValue().length,
                    (int) slotsNamed.getOrDefault(table.getKey(), 0));
        }
        assertEquals(0x0101004c, R.styleable.HelloGallery[R.styleable.HelloGallery_android_galleryItemBackground]);
    }
}
