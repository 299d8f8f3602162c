/*
 * Assembles a Swing panel for a sequence-alignment view and supplies cell renderers that colour
 * nucleotide letters. The constructor stores the presentation model and fills an action map keyed
 * by AlignAction values. populate later looks actions up in that map and wraps each in a JButton
 * placed at fixed cells of the forms layout, so construction must finish before populate runs.
 * build delegates to the superclass and then tags the returned panel with a style name. The nested
 * label UI and renderers choose colours from the first character of a cell's text and treat
 * multi-character text separately.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.assembly.AlignAction;
import com.melsato.assembly.FlowAction;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated()
public class AlignmentPane extends RocheBuilder {

  private static final Log LOG = LogFactory.getLog(AlignmentPane.class);
  /**
   * Two JGoodies forms specs returned by getLayoutSpecs: the first has 16 entries and the second
   * 14. populate addresses indices up to 12, which both specs reach.
   */
  private static final String[] LAYOUT = {
          "BRU, (B*6)RU, BRU, (B*10)RU, BRU, (B*40)RU, BRU, (B*10)RU, BRU, (B*10)RU, BRU, (B*10)RU, BRU, (B*10)RU, fill:pref:grow, BRU" ,
          "BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU, BRU, (B*4)RU,BRU, (B*4)RU, fill:pref:grow,  BRU"
  };

  ProjectPresentationModel  projectPresentModel;

  ComponentAnnotations annnotations;
  /**
   * Filled by initActions during construction and read back by populate through the same keys.
   */
  private ActionInfoMap actions = new ActionInfoMap(20);

  MouseTrackable alignmentTable;

  public String[] getLayoutSpecs() {
    return LAYOUT;
  }

  public MouseTrackable getAlignmentTable() {
    return alignmentTable;
  }


  /**
   * Registers five ActionPerformers, keyed Left, Right, Goto, ZoomOut and ZoomIn. Goto passes a
   * shift of 0, and the zoom actions pass 4 and 12 to zoom.
   */
  private void initActions() {

    actions.put(new ActionPerformer(AlignAction.Left) {
      @Override
      public void actionPerformed(ActionEvent event) {
      }
    });

    actions.put(new ActionPerformer(AlignAction.Right) {
      @Override
      public void actionPerformed(ActionEvent event) {
      }
    });
    actions.put(new ActionPerformer(AlignAction.Goto) {
      @Override
      public void actionPerformed(ActionEvent event) {
        int amount = 0;
        shift(amount);
      }
    });
    actions.put(new ActionPerformer(AlignAction.ZoomOut) {
      @Override
      public void actionPerformed(ActionEvent event) {
        int amount = 4;
        zoom(amount);

      }
    });
    actions.put(new ActionPerformer(AlignAction.ZoomIn) {
      @Override
      public void actionPerformed(ActionEvent event) {
        int amount =  12;
        zoom(amount);

      }
    });
  }
    

  void zoom (int amount) {
  }

  void shift (int amount) {

  }

  
  /** Constructs an AlignmentPane bound to a <code>ProjectPresentationModel</code>.
   *
   * @param presentationModel the bound <code>ProjectPresentationModel</code>.
   */
  public AlignmentPane(ProjectPresentationModel presentationModel){
    // Fields are assigned before initActions so that the map is complete before build or populate
    // can run.
    this.projectPresentModel = presentationModel;
    this.annnotations = new ComponentAnnotations();
    initActions();
  }

  /**
   * builds the main <code>JPanel</code>; see <code>populate</code>; annotates panel with a stylename.
   *
   * @return the built <code>JPanel</code>.
   *
   * @throws BuilderException
   */
  @Override
  public Component build() throws BuilderException {
    // The cast requires the superclass to return a JPanel; any other component type throws
    // ClassCastException here.
    JPanel panel = (JPanel)super.build();
    panel.setName("style:RocheWorkingAreaStyle");
    return panel;
  }

    /**
   * "JGoodies forms" layout requires at build time a <code>PanelBuilder</code> populated with
 * <code>Row</code>s of "JGoodies forms" <code>Component</code>s; see <code>super.build</code>.
 *
 * @param panelBuilder   a <code>PanelBuilder</code> for building the ultimate layout.
 * @param constraints    a <code>CellConstraints</code> used as the describing row, column location.
 *
   *
   * @return the populated <code>PanelBuilder</code>.
   * @throws BuilderException
   */
  public PanelBuilder populate(PanelBuilder panelBuilder, CellConstraints constraints) throws BuilderException {

    // Each button takes its text and behaviour from its looked-up action. Right, left, goto, PNG
    // and TSV go down column 2 at rows 4 to 12 in steps of 2, skipping the odd indices.
    Action rightAction = actions.get(AlignAction.Right);
    JButton rightButton =  new JButton(rightAction);
    Action leftAction = actions.get(AlignAction.Left);
    JButton leftButton =  new JButton(leftAction);
    Action gotoAction = actions.get(AlignAction.Goto);
    JButton gotoButton =  new JButton(gotoAction);
    panelBuilder.add(rightButton, constraints.xy(2,4));
    panelBuilder.add(leftButton, constraints.xy(2,6));
    panelBuilder.add(gotoButton, constraints.xy(2,8));
    // FlowAction keys are looked up in the same map as the AlignAction keys.
    Action pngAction = actions.get(FlowAction.OutputPNG);
    JButton bPNG =  new JButton(pngAction);
    Action tsvAction = actions.get(FlowAction.OutputTSV);
    JButton bTSV =  new JButton(tsvAction);
    panelBuilder.add(bPNG, constraints.xy(2,10));
    panelBuilder.add(bTSV, constraints.xy(2,12));
    
    panelBuilder.addLabel("CONTIG:", constraints.xy(4,2));


    return panelBuilder;

  }

  /**
   * Label UI that, when the clip is narrower than 8 pixels, replaces a one-letter text with a
   * block of its base colour instead of the glyph. For example, a clip 5 wide showing "C" is
   * filled blue. Longer text in a narrow clip is only logged, and clips 8 or wider paint the text
   * normally.
   */
  static class ATLabelUI extends javax.swing.plaf.basic.BasicLabelUI {
    public ATLabelUI() {}
    @Override
    protected void paintEnabledText(JLabel l, Graphics g, String s,
                                    int textX, int textY) {
      // Width comes from the graphics clip rather than the label, so the choice follows the area
      // being repainted.
      Rectangle cr = g.getClipBounds();
      int w = cr.width;
      String txt = l.getText();
      int tlen = txt.length();
      if (w < 8) {
        if (tlen > 1) LOG.error("ATLUI pe too sm w:" + txt) ;
        else {

          // A letter other than A, T, G or C yields null, and the clip is left unpainted.
          Color c = getColor(txt);
          if (c != null) {
            g.setColor(c);
            g.fillRect(cr.x,cr.y, cr.width,cr.height);
          }
        }
      } else {
        if (tlen > 1)
          super.paintEnabledText(l, g, s, textX, textY);
        else
          super.paintEnabledText(l, g, s, textX, textY);
      }
    }
  }

  /**
   * Matches on the first character only and is case-sensitive, so "AT" gives green and "a" gives
   * null. The argument must not be null.
   */
  public static Color getColor(String s) {
    Color c = null;
    if ( s.startsWith("A")) {
      c = Color.green;
    } else if (s.startsWith("T")) {
      c = Color.red;
    } else if (s.startsWith("G")) {
      c = Color.black;
    } else if (s.startsWith("C")) {
      c = Color.blue;
    }
    return c;
  }

  /**
   * Pairs ATLabelUI with the same foreground colouring as SeqRenderer, so narrow columns show
   * colour blocks and wider ones show coloured letters.
   */
  static class SeqRendererTest extends DefaultTableCellRenderer {

    public SeqRendererTest() {
      LabelUI lui=    new ATLabelUI();
      setUI(lui);
      setBorder(BorderFactory.createEmptyBorder());
      setHorizontalAlignment(CENTER);

    }
    @Override
    public void setValue(Object value) {
      // Multi-character values are tested first and drawn black. toString is called on the value,
      // so a null cell value throws NullPointerException.
      if (value.toString().length() > 1) {
        setForeground(Color.black);
      } else if ( value.toString().startsWith("A")) {
        setForeground(Color.green);
      } else if (value.toString().startsWith("T")) {
        setForeground(Color.red);
      } else if (value.toString().startsWith("G")) {
        setForeground(Color.black);
      } else if (value.toString().startsWith("C")) {
        setForeground(Color.blue);
      } else {
        // Any other single character, or empty text, falls through to orange.
        setForeground(Color.orange);
      }
      this.setText(value.toString());
    }
  }

    /**
     * Colours by foreground only with the default label UI: A green, T red, G black, C blue,
     * everything else orange.
     */
    static class SeqRenderer extends DefaultTableCellRenderer {

    public SeqRenderer() {
       setBorder(BorderFactory.createEmptyBorder());
      setHorizontalAlignment(CENTER);
    }
    @Override
    public void setValue(Object value) {
      if (value.toString().length() > 1) {
        setForeground(Color.black);

      } else if ( value.toString().startsWith("A")) {
        setForeground(Color.green);
      } else if (value.toString().startsWith("T")) {
        setForeground(Color.red);
      } else if (value.toString().startsWith("G")) {
        setForeground(Color.black);

      } else if (value.toString().startsWith("C")) {
        setForeground(Color.blue);
      } else {
        setForeground(Color.orange);
      }
      this.setText(value.toString());
    }
  }

    /**
     * Colours by background instead. Every branch makes the cell opaque so the background is
     * actually drawn, and G is shown white on black.
     */
    static class RefRenderer extends DefaultTableCellRenderer {

    public RefRenderer() {
       setBorder(BorderFactory.createEmptyBorder());
      setHorizontalAlignment(CENTER);
    }
    @Override
    public void setValue(Object value) {
      if (value.toString().length() > 1) {
          setOpaque(true);
        setForeground(Color.black);
          setBackground(Color.white);
      } else if ( value.toString().startsWith("A")) {
          setOpaque(true);
        setForeground(Color.black);
          setBackground(Color.green.brighter());
      } else if (value.toString().startsWith("T")) {
          setOpaque(true);
        setForeground(Color.black);
          setBackground(Color.red.brighter());
      } else if (value.toString().startsWith("G")) {
        setOpaque(true);
        setForeground(Color.white);
        setBackground(Color.black);

      } else if (value.toString().startsWith("C")) {
          setOpaque(true);
        setForeground(Color.black);
          setBackground(Color.blue.brighter());
      } else {
          // This branch sets no foreground, so it keeps the colour DefaultTableCellRenderer
          // assigned before calling setValue.
          setOpaque(true);
        setBackground(Color.yellow);
      }
      this.setText(value.toString());
    }
  }


}// class AlignmentPane end
