/*
 * Shows text in an AWT TextArea inside a Swing panel: all print and println overloads end in
 * showString, which appends to the area. getOut lazily wraps the same path in an autoflushing
 * PrintStream, and closeit hides the panel and drops that stream.
 */
package com.selberix.pojo.tools.objects.gui;

import com.selberix.cache.util.StateDump;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JPanel;

public class Console extends JPanel {

	private TextArea   ta;
	/**
	 * Null until getOut first runs, and again after closeit.
	 */
	private PrintStream out;

	public Console( ) {
		setToolTipText( Messages.getString("GeneratorGUI.64") );
		ta  = new TextArea();
		out = null;
		setLayout(new BorderLayout());
		add("Center", ta);
		setVisible ( true );

		// 'c' clears the text area, 'd' dumps the state
		ta.addKeyListener(
			new java.awt.event.KeyListener() {
					public void keyPressed(java.awt.event.KeyEvent event) {
					    char c = event.getKeyChar();
							switch(c) {
									case 'c': ta.setText("");
									break;
									case 'd': StateDump.dump();
									break;
							}
							// Every key press is consumed, not only 'c' and 'd', which keeps it
							// from the text area's default handling.
							event.consume();
					}
					public void keyReleased(java.awt.event.KeyEvent event) {}
					public void keyTyped(java.awt.event.KeyEvent event) {}
			}
		);
	}

	public void println( int i ) {
		println(""+i);
	}
	public void println( long l ) {
		println(""+l);
	}
	public void println( double d ) {
		println(""+d);
	}
	public void println( String s ) {
	    // The cast picks println(Object); without it this call would recurse into itself.
	    println((Object)s);
	}
	public void println( Object s ) {
	    // A null argument fails here with NullPointerException.
	    showString(s.toString() + "\n");
	}

	public void print( int i ) {
		print(""+i);
	}
	public void print( long l ) {
		print(""+l);
	}
	public void print( double d ) {
		print(""+d);
	}
	public void print( String s ) {
		print((Object)s);
	}
	public void print( Object s ) {
		showString(s.toString());
	}

	private void showString( Object s ) {
		ta.append( s.toString() );
	}

	public void closeit() {
		setVisible( false );
		// A stream handed out earlier still prints to this area; only the next getOut builds a new
		// one.
		out = null;
	}

	public PrintStream getOut() {
		if (out == null) { out = new PrintStream(new ConsoleOutputStream(), true); }
		return out;
	}
	private class ConsoleOutputStream extends OutputStream {
		private byte[] littlebuf = new byte[1];
		public void write(int c) throws IOException {
		    littlebuf[0] = (byte)c;
		    // Each byte is decoded alone with the default charset, so a character spanning several
		    // bytes is not rebuilt.
		    String s = new String(littlebuf, 0, 1);
		    Console.this.print(s);
		}
		public void write(byte b[]) throws IOException {
		    String s = new String(b, 0, b.length);
		    Console.this.print(s);
		}
		public void write(byte b[], int off, int len) throws IOException {
		    String s = new String(b, off, len);
		    Console.this.print(s);
		}
		/**
		 * Nothing is buffered, so flush and close have no work, and writes after close still
		 * appear.
		 */
		public void flush() {}
		public void close() {}
   }

}
