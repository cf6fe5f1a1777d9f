package org.welletor.pet.plugins;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This is a custom classloader which load jar files from a
 * designated folder (managed centrally by PluginManager)
 */
public class PluginManager extends URLClassLoader {
  /**
   * Hashtable of plugin singletons
   */
  public static final Hashtable plugins = new Hashtable();

  protected JarFile jar;

  protected String pluginName;

  public PluginManager(File dir) throws MalformedURLException, IOException {
    // The plugin directory itself is this loader's only class path entry.
    super(new URL[] { dir.toURL() });
    final String path = dir.getAbsolutePath();
    // get list of all .jar files in the plugin directory
    File pluginDir = new File(path);
    if (!pluginDir.exists()) {
      System.out.println("No plugin directory");
      return;
    }

    // list() returns null when the path is not a directory, so the jar scan below is skipped.
    if (pluginDir.list() == null) {
      System.out.println("No plugin directory - it's a file");
      return;
    }

    String[] jarNames = pluginDir.list(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return (name.endsWith(".jar"));
      }
    });
    String sep = "/";

    for (int i = 0; i < jarNames.length; i++) {
      // Strips the 4-character ".jar" suffix, so "Foo.jar" gives "Foo".
      String pluginName = jarNames[i].substring(0, jarNames[i].length() - 4);

      // figure out what the classname is:
      // by default the class name is the name of the jar,
      // with Plugin at the end
      try {
        System.out.println("loading plugin: " + pluginName);												
        // use new URLClassLoader so that we can
        // load plugins from anywhere unlike when
        // using Class.forname()
        File jarX = new File(path + sep + pluginName + ".jar");
        URL[] urls = {jarX.toURL()};
        // Each jar gets its own loader whose parent is this loader's parent. Classes of one plugin
        // jar are not visible to another, and this loader's directory entry is bypassed.
        URLClassLoader child = new URLClassLoader(urls, this.getParent());
        // "Foo.jar" must contain org.welletor.pet.plugins.plugins.Foo.FooPlugin.
        Class newPlug = child.loadClass("org.welletor.pet.plugins.plugins."+pluginName+"."+pluginName+"Plugin");
        // The instance is not kept here. The count printed below counts only entries put into
        // plugins by other code.
        newPlug.newInstance();
      } catch (Exception e) {
        System.err.println(e);
      }
    }
    System.out.println(plugins.size() + " plug-in(s) loaded");
  }

  public java.lang.Class[] getClasses() throws ClassNotFoundException {
    ArrayList classes = new ArrayList(500);
    Enumeration entries = jar.entries();
    while (entries.hasMoreElements()) {
      JarEntry jarEntry = (JarEntry)entries.nextElement();
      if (!jarEntry.isDirectory() && jarEntry.getName().endsWith(".class")) {
        // Turns an entry path into a class name: "a/b/C.class" becomes "a.b.C". The 6 removed
        // characters are ".class".
        classes.add(jarEntry.getName().replaceAll("/", ".").substring(0, jarEntry.getName().length()-6));
      }
    }
    Class[] result = new Class[classes.size()];
    for (int i=0; i<classes.size(); i++) {
      result[i] = loadClass((String)classes.get(i));
    }
    return result;
  }

  public Hashtable getPlugins() {
    return plugins;
  }

  /**
   * Returns null for a name not in the table.
   */
  public Plugin getPlugin(String name) {
    Object o = plugins.get(name);
    if (o!=null)
      return (Plugin)o;
    return null;
  }
}
