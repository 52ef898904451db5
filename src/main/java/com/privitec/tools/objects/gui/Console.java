/*
 * Shows text in a read-only AWT text area inside a Swing panel. Every print and println overload
 * turns its argument into a string and appends it, and println adds a newline. getOut wraps the
 * same path in an auto-flushing PrintStream, so code that writes to a stream can write to the
 * panel. Pressing c in the area clears it.
 */
package com.privitec.tools.objects.gui;

import com.privitec.tools.objects.common.Messages;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JPanel;

public class Console extends JPanel
{
  private TextArea ta;
  private PrintStream out;

  public Console()
  {
     setToolTipText(Messages.getString("GeneratorGUI.64")); //$NON-NLS-1$
     ta = new TextArea();
     ta.setEditable(false);
     out = null; // set lazily

     setLayout(new BorderLayout());
     add("Center", ta); //$NON-NLS-1$

     setVisible(true);
     ta.addKeyListener(new KeyListener()
     {
        public void keyTyped(KeyEvent evt)
        {
        }

        public void keyPressed(KeyEvent evt)
        {
           // Every key press is consumed, and c clears all text; keyTyped and keyReleased do
           // nothing.
           switch (evt.getKeyChar())
           {
              case 'c' : ta.setText(""); //$NON-NLS-1$
                         break;
           }
           evt.consume();
        }

        public void keyReleased(KeyEvent evt)
        {
        }
     });
  }

  public void println(int i)
  {
     // Numbers become strings and pass through println(String), then println(Object).
     println("" + i); //$NON-NLS-1$
  }

  public void println(long l)
  {
     println("" + l); //$NON-NLS-1$
  }

  public void println(double d)
  {
     println("" + d); //$NON-NLS-1$
  }

  public void println(String s)
  {
     println((Object) s);
  }

  public void println(Object o)
  {
     showString(o.toString() + "\n"); //$NON-NLS-1$
  }

  public void print(int i)
  {
     print("" + i); //$NON-NLS-1$
  }

  public void print(long l)
  {
     print("" + l); //$NON-NLS-1$
  }

  public void print(double d)
  {
     print("" + d); //$NON-NLS-1$
  }

  public void print(String s)
  {
     print((Object) s);
  }

  public void print(Object o)
  {
     showString(o.toString());
  }

  private void showString(Object o)
  {
     ta.append(o.toString());
  }

  /**
   * Dropping the stream makes the next getOut build a fresh one.
   */
  public void closeit()
  {
     setVisible(false);
     out = null;
  }

  public PrintStream getOut()
  {
     // Created on first request and reused until closeit.
     if (out == null)
        out = new PrintStream(new ConsoleOutputStream(), true);
     return (out);
  }

  /**
   * Decodes written bytes with the platform default charset and passes them to print, so text
   * appears at once and flush and close have nothing to do.
   */
  private class ConsoleOutputStream extends OutputStream
  {
     private byte littlebuf[] = new byte[1];

     @Override
     public void write(int b) throws IOException
     {
        littlebuf[0] = (byte)b;
        String oneByte = new String(littlebuf, 0, 1);
        Console.this.print(oneByte);
     }

     @Override
     public void write(byte b[]) throws IOException
     {
        String bytes = new String(b, 0, b.length);
        Console.this.print(bytes);
     }

     @Override
     public void write(byte b[], int off, int len) throws IOException
     {
        String bytes = new String(b, off, len);
        Console.this.print(bytes);
     }

     @Override
     public void flush() throws IOException
     {
     }

     @Override
     public void close() throws IOException
     {
     }
  }
}
