/*
 * Turns a bean into an XML string and back by reflection, with no schema. getXml walks the getters
 * recursively through write; getPojo parses with the JDK DOM parser and rebuilds the beans through
 * read. Properties are written in alphabetical order, because properties collects them in a
 * TreeMap. The reader ignores the root element's name. collectionClasses is the only state, and it
 * must be filled before getPojo, since read uses it to type collection items.
 */
package com.bravator.sdk.pojoxml.core;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Maps a bean to XML and back through its getter/setter pairs: each property is an element named
 * like the getter without "get" (getAdID gives AdID). Strings are text; arrays and collections hold
 * one element per item; byte arrays are left out. A collection is read back only when its item
 * class was named with addCollectionClass.
 */
public class PojoXml {
   /**
    * Maps an element name such as "OfflineADs" to its item class; a collection property not listed
    * here is skipped when reading.
    */
   private final Map collectionClasses = new HashMap();

   public void addCollectionClass(String property, Class itemClass) {
      this.collectionClasses.put(property, itemClass);
   }

   public String getXml(Object pojo) {
      StringBuilder xml = new StringBuilder();
      write(xml, pojo.getClass().getSimpleName(), pojo);
      return xml.toString();
   }

   public Object getPojo(String xml, Class cls) {
      try {
         Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
               .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
         return read(root, cls);
      } catch (Exception e) {
         throw new IllegalArgumentException(e);
      }
   }

   private static Map properties(Class cls) {
      Map getters = new TreeMap();
      for(Method m : cls.getMethods()) {
         String name = m.getName();
         // Needs a name longer than "get" and no parameters; getClass is excluded because Object
         // declares it.
         if(name.startsWith("get") && name.length() > 3 && m.getParameterTypes().length == 0
               && m.getDeclaringClass() != Object.class) {
            getters.put(name.substring(3), m);
         }
      }
      return getters;
   }

   private static Method setter(Class cls, String property) {
      for(Method m : cls.getMethods()) {
         if(m.getName().equals("set" + property) && m.getParameterTypes().length == 1)
            return m;
      }
      return null;
   }

   private void write(StringBuilder xml, String name, Object value) {
      // Null values and byte arrays produce no element at all, not even an empty one.
      if(value == null || value instanceof byte[])
         return;
      xml.append('<').append(name).append('>');
      if(value instanceof String) {
         // & is replaced first so the entities added afterwards are not escaped twice: "a<b&c"
         // becomes "a&lt;b&amp;c".
         xml.append(((String) value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
      } else if(value instanceof Collection) {
         // Each item is named after its class; read ignores item tag names, so they only need to
         // be elements.
         for(Object item : (Collection) value)
            write(xml, item.getClass().getSimpleName(), item);
      } else if(value.getClass().isArray()) {
         for(int i = 0; i < Array.getLength(value); i++) {
            Object item = Array.get(value, i);
            write(xml, item == null ? "" : item.getClass().getSimpleName(), item);
         }
      } else {
         Map getters = properties(value.getClass());
         for(Object property : getters.keySet()) {
            // Read-only properties are skipped, so every written element has a setter to take it
            // back.
            if(setter(value.getClass(), (String) property) == null)
               continue;
            try {
               write(xml, (String) property, ((Method) getters.get(property)).invoke(value));
            } catch (ReflectiveOperationException e) {
               throw new IllegalStateException(e);
            }
         }
      }
      xml.append("</").append(name).append('>');
   }

   private static List children(Element element) {
      List children = new ArrayList();
      for(Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
         if(n.getNodeType() == Node.ELEMENT_NODE)
            children.add(n);
      }
      return children;
   }

   private Object read(Element element, Class cls) throws ReflectiveOperationException {
      if(cls == String.class)
         return element.getTextContent();
      if(cls.isArray()) {
         List items = children(element);
         Object array = Array.newInstance(cls.getComponentType(), items.size());
         for(int i = 0; i < items.size(); i++)
            Array.set(array, i, read((Element) items.get(i), cls.getComponentType()));
         return array;
      }
      // Other types are built through their no-argument constructor and filled child by child; a
      // child with no setter is passed over.
      Object pojo = cls.getDeclaredConstructor().newInstance();
      for(Object child : children(element)) {
         String property = ((Element) child).getTagName();
         Method set = setter(cls, property);
         if(set == null)
            continue;
         Class type = set.getParameterTypes()[0];
         if(Collection.class.isAssignableFrom(type)) {
            Class itemClass = (Class) this.collectionClasses.get(property);
            // An unregistered item class drops the whole collection, so the bean keeps its
            // default, such as an empty list.
            if(itemClass == null)
               continue;
            List list = new ArrayList();
            for(Object item : children((Element) child))
               list.add(read((Element) item, itemClass));
            set.invoke(pojo, list);
         } else {
            // Any other type is read recursively with the setter's parameter type, so nested beans
            // like Action rebuild themselves.
            set.invoke(pojo, read((Element) child, type));
         }
      }
      return pojo;
   }
}
