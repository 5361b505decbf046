/*
 * Maps JSON onto annotated entity fields and back by reflection. The create methods build an
 * Entity through ClazzLoader and hand the source to the entity's own parse. parse walks a class
 * and its superclasses: fields marked FindJNode go to findEntityJNode for scalars and enums, and
 * fields marked FindJArray go to findEntityJArray for lists of nested entities. toJSONObject works
 * the other way, creating any missing intermediate objects along each FindJNode path before
 * writing the field value.
 */
package android.framework.entity;

import android.assist.Assert;
import android.assist.TextUtilz;
import android.io.StreamUtils;
import android.json.JNodeArray;
import android.json.JPath;
import android.json.JSONUtils;
import android.log.Log;
import android.reflect.ClazzLoader;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * E对象工具类
 */
public final class EntityUtils {

    private static final String TAG = "EntityBuilder";

    public static <E extends Entity> E create(Class<E> clazz, JSONObject obj) {
        E e = ClazzLoader.newInstance(clazz);
        // The cast result of the entity's parse is returned, not necessarily the fresh instance
        // itself.
        return (E) e.parse(obj);
    }

    public static <E extends Entity> E create(Class<E> clazz, InputStream is) {
        E e = ClazzLoader.newInstance(clazz);
        return (E) e.parse(is);
    }

    public static <E extends Entity> E createByMix(Class<E> clazz, InputStream is) {
        E entity = null;
        // The whole stream is read into a string and passed through TextUtilz.fromFake before JSON
        // parsing.
        String content = StreamUtils.getContent(is);
        content = TextUtilz.fromFake(content);
        // Empty content, or any exception while building the JSONObject or the entity, yields
        // null.
        if (Assert.notEmpty(content)) {
            try {
                JSONObject obj = new JSONObject(content);
                entity = create(clazz, obj);
            } catch (Exception e) {
                Log.d(TAG, e);
            }
        }
        return entity;
    }

    public static <E extends Entity> E create(Class<E> clazz, Document doc) {
        E e = ClazzLoader.newInstance(clazz);
        return (E) e.parse(doc);
    }


    /** 通用解析接口 */
    public static <E extends Entity> void parse(Class<?> clazz, E entity, JSONObject obj) {
        // The walk starts at the given class rather than entity.getClass(), so fields declared
        // only below clazz are not visited; subclass fields are handled before superclass fields.
        Class<?> thisClazz = clazz;
        while (thisClazz != null && thisClazz != Object.class) {
            final String strClazzName = thisClazz.getSimpleName();
            final Field[] fields = thisClazz.getDeclaredFields();
            if (Assert.notEmpty(fields)) {
                for (Field fld : fields) {
                    if (fld == null)
                        continue;

                    // Fields without annotations are skipped.
                    Annotation[] anns = fld.getAnnotations();
                    if (!Assert.notEmpty(anns))
                        continue;

                    int size = anns.length;
                    // The first FindJNode or FindJArray annotation found decides how the field is
                    // filled; the break prevents a second match on the same field.
                    for (int x = 0; x < size; x++) {
                        Annotation one = anns[x];

                        // 节点
                        if (Assert.isInstanceOf(FindJNode.class, one)) {
                            findEntityJNode(strClazzName, fld, (FindJNode) one, entity, obj);
                            break;
                        }
                        // 数组
                        else if (Assert.isInstanceOf(FindJArray.class, one)) {
                            findEntityJArray(strClazzName, fld, (FindJArray) one, entity, obj);
                            break;
                        }
                    }
                }

            } else {
                Log.v(TAG, "NN: class: " + strClazzName + ", fields: null");
            }
            thisClazz = thisClazz.getSuperclass();
        }
    }

    private static <E extends Entity> void findEntityJNode(String strClazzName, Field fld, FindJNode ann,
                                                           E entity, JSONObject obj) {
        if (ann != null) {
            String jpath = ann.jpath();
            if (Assert.isEmpty(jpath)) {
                // For example, a field named score with an empty jpath is read from "$score".
                jpath = "$" + fld.getName();
            }

            if (Assert.notEmpty(jpath)) {
                // Field types other than these six and enums, such as Integer or List, leave the
                // field untouched.
                Class<?> typeClazz = fld.getType();
                if (typeClazz == String.class) {
                    // Each optX call takes the matching annotation value as its default, for
                    // example s() for String and i() for int.
                    Object value = JSONUtils.optString(obj, jpath, ann.s());
                    ClazzLoader.setFieldValue(entity, fld, value);
                } else if (typeClazz == int.class) {
                    Object value = JSONUtils.optInt(obj, jpath, ann.i());
                    ClazzLoader.setFieldValue(entity, fld, value);
                } else if (typeClazz == long.class) {
                    Object value = JSONUtils.optLong(obj, jpath, ann.l());
                    ClazzLoader.setFieldValue(entity, fld, value);
                } else if (typeClazz == boolean.class) {
                    Object value = JSONUtils.optBoolean(obj, jpath, ann.b());
                    ClazzLoader.setFieldValue(entity, fld, value);
                } else if (typeClazz == float.class) {
                    Object value = JSONUtils.optFloat(obj, jpath, ann.f());
                    ClazzLoader.setFieldValue(entity, fld, value);
                } else if (typeClazz == double.class) {
                    Object value = JSONUtils.optDouble(obj, jpath, ann.d());
                    ClazzLoader.setFieldValue(entity, fld, value);
                }
                // Java Enum Field.
                else if (Enum.class.isAssignableFrom(typeClazz)) {
                    Object value = null;
                    // The enum must declare a method marked FindJEnum, which is called with the
                    // int found at jpath (default i()); for a static method, reflection ignores
                    // the Class passed as receiver.
                    Method method = ClazzLoader.getSingleMethodByAnnotation(typeClazz, FindJEnum.class);
                    if (method != null) {
                        method.setAccessible(true);
                        try {
                            value = method.invoke(typeClazz, JSONUtils.optInt(obj, jpath, ann.i()));
                        } catch (Exception e) {
                            Log.d(TAG, e);
                        }
                    }

                    // This also runs when no method exists or the call threw, so the field is then
                    // set to null.
                    ClazzLoader.setFieldValue(entity, fld, value);
                }

            } else {
                Log.i(TAG, strClazzName + ": " + fld.getName() + ": jpath is null");
            }
        }

    }

    private static <E extends Entity> void findEntityJArray(String strClazzName, Field fld, FindJArray ann,
                                                            E p, JSONObject obj) {
        if (ann != null) {
            String jpath = ann.jpath();
            if (Assert.isEmpty(jpath)) {
                // Unlike FindJNode, the fallback here is the bare field name, with no "$" prefix.
                jpath = fld.getName();
            }

            if (Assert.notEmpty(jpath)) {
                JSONArray jsonItems = JSONUtils.getJSONArray(obj, jpath);
                // An absent or empty array leaves the field unchanged instead of setting an empty
                // list.
                if (Assert.notEmpty(jsonItems)) {
                    Class<? extends Entity> metaClazz = ann.meta();
                    int size = jsonItems.length();
                    ArrayList<Object> dataList = new ArrayList<Object>(size);
                    for (int i = 0; i < size; i++) {
                        try {
                            // Each element is created from meta() with p passed to ClazzLoader,
                            // and then parses its own JSON object.
                            Entity meta = ClazzLoader.newInstance(p, metaClazz);
                            if (meta != null) {
                                meta.parse(jsonItems.getJSONObject(i));
                            }
                            // A null meta is still added, but an element that throws, such as a
                            // non-object item, is left out, so the list can be shorter than the
                            // array.
                            dataList.add(meta);
                        } catch (Exception e) {
                            Log.e(TAG, e);
                        }
                    }

                    // The field receives an ArrayList of Object, whatever element type it
                    // declares.
                    ClazzLoader.setFieldValue(p, fld, dataList);
                }

            } else {
                Log.i(TAG, strClazzName + ": " + fld.getName() + ": jpath is null");
            }
        }

    }

    /** 将E的属性复制到指定的json对象中, 需要 E 实体类标注 {@link FindJNode} */
    public static void toJSONObject(Entity entity, JSONObject obj) {
        if (obj == null || entity == null)
            return;

        try {
            // 循环处理所有父类
            Class<?> clazz = entity.getClass();
            // The walk climbs up to and including Object, which has no annotated fields.
            while (clazz != null) {
                Field[] jNodeFields = clazz.getDeclaredFields();
                if (!Assert.notEmpty(jNodeFields)) {
                    clazz = clazz.getSuperclass();
                    continue;
                }

                for (Field fld : jNodeFields) {
                    if (fld == null)
                        continue;

                    FindJNode ann = fld.getAnnotation(FindJNode.class);
                    if (ann == null)
                        continue;
                    fld.setAccessible(true);

                    // 获取节点信息
                    String strJPath = ann.jpath();
                    if (Assert.isEmpty(strJPath)) {
                        strJPath = "$" + fld.getName();
                    }

                    // A path that JPath cannot build is skipped.
                    JPath jpath = JPath.createJPath(strJPath);
                    if (jpath == null) {
                        continue;
                    }

                    // 生成节点
                    JSONObject attacheJSON = obj;
                    JNodeArray nodes = jpath.getJNodeArray();
                    if (nodes != null && !nodes.isEmpty()) {
                        int size = nodes.length();
                        JSONObject jnode = attacheJSON;
                        // Walks the path's nodes, reusing existing child objects and creating
                        // missing ones; with nodes a and b, the value ends up in obj.a.b.
                        for (int i = 0; i < size; i++) {
                            String title = nodes.get(i);
                            JSONObject child = jnode.optJSONObject(title);
                            if (child == null) {
                                child = new JSONObject();
                                jnode.put(title, child);
                            }
                            jnode = child;
                        }
                        attacheJSON = jnode;
                    }

                    // 生成Value节点
                    if (jpath.isJValuePath() && attacheJSON != null) {
                        String key = jpath.getKey();
                        Class<?> typeClazz = fld.getType();
                        // Enum fields and other field types are not written back.
                        if (typeClazz == String.class) {
                            Object value = fld.get(entity);
                            // Under org.json put semantics, a null String removes the key instead
                            // of storing it.
                            attacheJSON.put(key, value);
                        } else if (typeClazz == int.class) {
                            int value = fld.getInt(entity);
                            attacheJSON.put(key, value);
                        } else if (typeClazz == long.class) {
                            long value = fld.getLong(entity);
                            attacheJSON.put(key, value);
                        } else if (typeClazz == boolean.class) {
                            boolean value = fld.getBoolean(entity);
                            attacheJSON.put(key, value);
                        } else if (typeClazz == float.class) {
                            float value = fld.getFloat(entity);
                            attacheJSON.put(key, value);
                        } else if (typeClazz == double.class) {
                            // A NaN or infinite float or double makes put throw; the outer catch
                            // then stops the whole copy and leaves the earlier fields written.
                            double value = fld.getDouble(entity);
                            attacheJSON.put(key, value);
                        }
                    }
                }

                clazz = clazz.getSuperclass();
            }

        } catch (Exception e) {
        	Log.e(TAG, e);
        }
    }

    private static <O, Z> Z newEntityInstance(O out, Class<Z> clazz) {
        Z inner = null;
		if (clazz != null) {
			try {
				// A nested static class is built through its public no-argument constructor; a
				// top-level class lacks the STATIC modifier and takes the other branch.
				if (Assert.as(clazz.getModifiers(), Modifier.STATIC)) {
					Constructor<Z> constructor = clazz.getConstructor();
					if (constructor != null) {
						inner = constructor.newInstance();
					} else {
						inner = clazz.newInstance();
					}
				} else {
					// A non-static class needs out, which is passed as the only argument to the
					// first public constructor, since a member inner class's constructor takes the
					// enclosing instance. With out null, or on any failure, the method returns
					// null.
					if (out != null) {
						Constructor<Z>[] cons = (Constructor<Z>[]) clazz.getConstructors();
						if (Assert.notEmpty(cons)) {
							Constructor<Z> constructor = cons[0];
							if (constructor != null) {
								inner = constructor.newInstance(out);
							}
						}
					}
				}
			} catch (Throwable tr) {
				Log.e(TAG, "class: " + clazz.getName());
				Log.e(TAG, tr);
			}
		}

        return inner;
    }

}
