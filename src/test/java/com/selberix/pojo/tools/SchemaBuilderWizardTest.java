/*
 * Exercises the schema builder wizard's Swing window from end to end. A one-time setup compiles a
 * small wiz.Person class into a temporary class path, writes the wizard's config file and launches
 * the wizard, then waits until its frame shows. Each test jumps to the page it needs with show.
 * All component work runs through onEdt, which executes a Callable on the event dispatch thread
 * and hands back its result or exception. Components are located with find, a depth-first search
 * of the frame, and buttons are pressed with click. The wizard and its settings are shared by all
 * tests, so a test resets what it reads (list entries, class path) first.
 */
package com.selberix.pojo.tools;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.pojo.tools.objects.gui.PersisterProperties;
import com.selberix.pojo.tools.objects.gui.wizard.Wizard;

/**
 * Drives the wizard's window (a display is needed: DISPLAY=:99 with Xvfb) against the stand-in
 * server. The wizard is one per JVM, so the tests share it and each shows the page it needs.
 */
public class SchemaBuilderWizardTest {

    private static Wizard sWizard;
    private static File sClassPath;

    @BeforeClass
    public static void startWizard() throws Exception {
        // A connection to the WIZARD namespace is opened and closed before the wizard starts; the
        // login step later picks WIZARD from the namespace combo box.
        DriverManager.getConnection(StandInServer.url("WIZARD"), "_SYSTEM", "SYS").close();
        // the classes to map: wiz.Person, compiled into a class path of its own
        sClassPath = Files.createTempDirectory("wizard").toFile();
        File source = new File(sClassPath, "Person.java");
        try (FileWriter w = new FileWriter(source)) {
            w.write("package wiz; public class Person { private String name; private int age;"
                + " public String getName() { return name; } public void setName(String n) { name = n; }"
                + " public int getAge() { return age; } public void setAge(int a) { age = a; } }");
        }
        // Compiles with the JDK's system compiler into sClassPath, so the class file lands at
        // wiz/Person.class under it, and the source is then deleted, leaving only the class file;
        // getSystemJavaCompiler returns null on a runtime without a compiler.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", sClassPath.getPath(), source.getPath());
        source.delete();
        // the wizard starts from its config file: the test server and its password
        try (FileWriter w = new FileWriter(SchemaBuilderWizard.CONFIG_FILE_NAME)) {
            // Properties lines giving the host, the port of the running StandInServer and the
            // credentials; the file at CONFIG_FILE_NAME is removed again in removeConfigFile.
            w.write("com.selberix.schemabuilder.host=127.0.0.1\ncom.selberix.schemabuilder.port="
                + StandInServer.port() + "\nuser=_SYSTEM\npassword=SYS\n");
        }
        // main returns after starting the wizard, so the single Wizard instance is fetched and its
        // frame polled on the event thread every 100 ms until it is showing; no test starts before
        // that.
        SchemaBuilderWizard.main(new String[0]);
        sWizard = onEdt(() -> Wizard.getWizard());
        while (!onEdt(() -> sWizard.getFrame().isShowing()))
            Thread.sleep(100);
    }

    @AfterClass
    public static void removeConfigFile() {
        new File(SchemaBuilderWizard.CONFIG_FILE_NAME).delete();
    }

    @Test(timeout = 60000)
    public void logsInSelectsClassesAndGenerates() throws Exception {
        // Walks every page: log in with the password, pick namespace WIZARD, keep the defaults,
        // choose classes or directories, enter the class path, select wiz.Person in the tree, then
        // Add and Generate. click returns true so steps chain with && and each lambda has a value
        // to return.
        show("LOGIN_PANEL");
        onEdt(() -> {
            find(JPasswordField.class, null).setText("SYS");
            click("Connect");
            find(JComboBox.class, null).setSelectedItem("WIZARD");
            return click("Next");
        });
        onEdt(() -> click("Default") && click("Next"));
        onEdt(() -> click("Classes or directories") && click("Next"));
        onEdt(() -> {
            find(JTextField.class, null).setText(sClassPath.getPath());
            return click("Next");
        });
        onEdt(() -> {
            JTree tree = find(JTree.class, null);
            // Row 0 is the class path root and row 1 its wiz folder; expanding row 1 puts
            // wiz.Person at row 2, which is selected.
            tree.expandRow(1);
            tree.setSelectionRow(2);
            return click("Add") && click("Generate");
        });
        String console = "";
        // Generation output reaches the console asynchronously, so its text is reread on the event
        // thread every 200 ms until the compile message appears; the test's 60-second timeout
        // bounds the wait.
        while (!console.contains("Compilation of wiz.Person finished successfully")) {
            Thread.sleep(200);
            console = onEdt(() -> find(TextArea.class, null).getText());
        }
        assertTrue(console, console.contains("Generating wiz.Person"));
        // the console's key c clears it
        assertEquals("", onEdt(() -> {
            TextArea output = find(TextArea.class, null);
            // dispatchEvent delivers the key press synchronously and without focus, so the
            // TextArea's key handling has run before getText is read in the same job.
            output.dispatchEvent(new KeyEvent(output, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c'));
            return output.getText();
        }));

        // A fresh connection checks the server side: wiz.Person is compiled, has property Age, and
        // its table answers a query on ID, Name and Age.
        try (Connection con = DriverManager.getConnection(StandInServer.url("WIZARD"), "_SYSTEM", "SYS")) {
            ClassDictionary dictionary = new ClassDictionary(con);
            assertNotNull(dictionary.compiledAt("wiz.Person"));
            // getters and setters: the properties are named after them
            assertNotNull(dictionary.load("wiz.Person").property("Age"));
            con.createStatement().executeQuery("SELECT ID, \"Name\", \"Age\" FROM " + dictionary.tableName("wiz.Person")).close();
        }
    }

    @Test(timeout = 30000)
    public void typingTheClassPathEnablesNext() throws Exception {
        show("SELECT_CLASSPATH_PANEL");
        // setText and the button check run in one event-thread job, so the Next button must
        // already follow the text: disabled for an empty field, enabled for the class path.
        assertFalse(onEdt(() -> {
            find(JTextField.class, null).setText("");
            return sWizard.getNextFinishButtonEnabled();
        }));
        assertTrue(onEdt(() -> {
            find(JTextField.class, null).setText(sClassPath.getPath());
            return sWizard.getNextFinishButtonEnabled();
        }));
    }

    @Test(timeout = 30000)
    public void choosingJarsAfterClassesClearsTheClassPath() throws Exception {
        PersisterProperties properties = selectClasses();
        show("WHAT_TO_SELECT_PANEL");
        // Starting from settings of type classes with a class path, switching this page to jars
        // and pressing Next sets the type to jars and empties the class path.
        onEdt(() -> click("Classes or directories") && click("Jars or zips") && click("Next"));
        assertEquals("jars", properties.getSelectionType());
        assertEquals("", properties.getClassPath());
    }

    @Test(timeout = 30000)
    public void reexpandingTheClassTreeRootListsItAgain() throws Exception {
        selectClasses();
        show("GENERATE_CLASSES_PANEL");
        // Collapsing and re-expanding the root must list it again with its wiz folder, two rows in
        // all.
        assertEquals(Integer.valueOf(2), onEdt(() -> {
            JTree tree = find(JTree.class, null);
            tree.collapseRow(0);
            tree.expandRow(0);
            return tree.getRowCount();
        }));
    }

    @Test(timeout = 30000)
    public void addingFoldersOfARelativeClassPathListsTheirPaths() throws Exception {
        // Relative to the working directory; for example a working directory /w and a class path
        // /tmp/wizard123 give ../tmp/wizard123.
        String relative = new File("").getAbsoluteFile().toPath().relativize(sClassPath.toPath()).toString();
        PersisterProperties properties = selectClasses();
        onEdt(() -> {
            // The settings belong to the wizard, so they are changed on the event thread too.
            properties.setClassPath(relative);
            return null;
        });
        show("GENERATE_CLASSES_PANEL");
        // the root and its folder wiz
        assertEquals(new HashSet<Object>(Arrays.asList(relative, new File(relative, "wiz").getPath())), onEdt(() -> {
            DefaultListModel<?> entries = (DefaultListModel<?>) find(JList.class, null).getModel();
            entries.clear();
            find(JTree.class, null).setSelectionInterval(0, 1);
            click("Add");
            return new HashSet<Object>(Collections.list(entries.elements()));
        }));
    }

    @Test(timeout = 30000)
    public void removeTakesTheSelectedEntries() throws Exception {
        selectClasses();
        show("GENERATE_CLASSES_PANEL");
        // selected from the keyboard (no adjusting events)
        assertEquals("[a, c, d]", onEdt(() -> {
            JList<?> list = find(JList.class, null);
            DefaultListModel<String> entries = (DefaultListModel<String>) list.getModel();
            entries.clear();
            entries.addAll(Arrays.asList("a", "b", "c", "d"));
            // A plain setSelectedIndex fires a selection event that is not adjusting; Remove then
            // drops b (index 1) from a, b, c, d.
            list.setSelectedIndex(1);
            click("Remove");
            return list.getModel().toString();
        }));
        // selected with the mouse, then a double click takes an entry above it off
        assertEquals("[c]", onEdt(() -> {
            JList<?> list = find(JList.class, null);
            // The adjusting flag around the selection is set as a mouse drag would set it; index 2
            // is d in a, c, d. The double click (click count 2) lands just inside cell 0, taking
            // off a. Remove then still takes d, although its index has shifted from 2 to 1,
            // leaving [c].
            list.setValueIsAdjusting(true);
            list.setSelectedIndex(2);
            list.setValueIsAdjusting(false);
            Point cell = list.indexToLocation(0);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 2, false));
            click("Remove");
            return list.getModel().toString();
        }));
    }

    @Test(timeout = 30000)
    public void aNullPanelIdClosesTheWizard() throws Exception {
        show("LOGIN_PANEL");
        try {
            // setCurrentPanel(null) ends the wizard with ERROR_RETURN_CODE and disposes its frame,
            // so the frame is no longer displayable.
            show(null);
            assertEquals(Wizard.ERROR_RETURN_CODE, sWizard.getReturnCode());
            assertFalse(onEdt(() -> sWizard.getFrame().isDisplayable()));
        } finally {
            // The frame is shown again and awaited, since the following tests share this wizard
            // and need its window.
            onEdt(() -> {
                sWizard.getFrame().setVisible(true);
                return null;
            });
            while (!onEdt(() -> sWizard.getFrame().isShowing()))
                Thread.sleep(100);
        }
    }

    /** The wizard's settings, set to the classes of the test's class path. */
    private static PersisterProperties selectClasses() throws Exception {
        // Reaches the running SchemaBuilderWizard as the parent of the current panel descriptor,
        // then its persister's settings. These settings are set to classes from sClassPath and
        // returned, so a test can read afterwards what the wizard's pages wrote into them.
        return onEdt(() -> {
            PersisterProperties properties = ((SchemaBuilderWizard) sWizard.getModel().getCurrentPanelDescriptor()
                .getParent()).getRunPersister().getPersisterProperties();
            properties.setSelectionType("classes");
            properties.setClassPath(sClassPath.getPath());
            return properties;
        });
    }

    private static void show(String panel) throws Exception {
        onEdt(() -> {
            sWizard.setCurrentPanel(panel);
            return null;
        });
    }

    /**
     * FutureTask captures the job's result or exception, and get rethrows a failure wrapped in
     * ExecutionException; invokeAndWait throws an Error if called from the event thread itself, so
     * only test threads may call this.
     */
    private static <T> T onEdt(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Asserts the button enabled first, with its text as message, since doClick on a disabled
     * button fires no action; returns true so calls chain with &&.
     */
    private static boolean click(String text) {
        AbstractButton button = find(AbstractButton.class, text);
        assertTrue(text, button.isEnabled());
        button.doClick();
        return true;
    }

    /** The first showing component of the type (and text) in the wizard's window. */
    private static <T extends Component> T find(Class<T> type, String text) {
        T found = find(sWizard.getFrame(), type, text);
        assertNotNull(type.getSimpleName() + " " + text, found);
        return found;
    }

    /**
     * Checks each child before its descendants, so the first match in that order wins. With a
     * text, a candidate is cast to AbstractButton, so text is given for button types only. Returns
     * null when nothing matches, which the caller turns into a failed assertion.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && c.isShowing()
                && (text == null || text.equals(((AbstractButton) c).getText())))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
