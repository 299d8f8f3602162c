/*
 * Turns a File held in a bound value model into what the file-selection widgets display: the file
 * name, a flag saying whether a file is set, or a tooltip. Each Type constant wraps one conversion
 * function. FileConverter passes the subject's value to the Type chosen at construction, and it
 * only converts in that direction.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.F1;
import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.ui.UIUtilities;
import com.jgoodies.binding.value.ValueModel;

import java.io.File;

class FileConverter extends ReadOnlyAbstractConverter {

  private final Type type;

  public enum Type {
    Name(new F1<File,Object>() {
      @Override
      public Object call(File file) {
        return extractName(file);
      }
    }),
    Present(new F1<File,Object>() {
      @Override
      public Object call(File file) {
        return isFileDefined(file);
      }
    }),
    Tooltip(new F1<File,Object>() {
      @Override
      public Object call(File file) {
        return extractTooltip(file);
      }
    });
    private final F1<File,Object> converterClosure;
    /**
     * A file counts as set only when it is non-null and its name is non-empty; otherwise the name
     * and tooltip fall back to click prompts.
     */
    private static boolean isFileDefined(File file) {
      return file != null && !file.getName().isEmpty();
    }
    private static Object extractTooltip(File file) {
      return isFileDefined(file)
                ? UIUtilities.toMultilineHTML(file.getAbsolutePath(), 60)
                : "Click the browse button to find and select a file";
    }
    private static Object extractName(File file) {
      return isFileDefined(file) ? file.getName() : "(click to specify)";
    }
    Type(F1<File,Object> converterClosure){
      this.converterClosure = converterClosure;
    }
    public Object convert(File file){
      return converterClosure.call(file);
    }
  }

  FileConverter(ValueModel subject, Type type) {
    super(subject);
    this.type = type;
  }

  @Override
  public Object convertFromSubject(Object subjectValue) {
    // The subject must hold a File or null, or the cast fails.
    return type.convert((File) subjectValue);
  }

}
