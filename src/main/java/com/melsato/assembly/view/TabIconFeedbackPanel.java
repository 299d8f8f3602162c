package com.melsato.assembly.view;

import com.melsato.assembly.model.validation.ValidatorFactory;
import com.melsato.ui.UIUtilities;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.view.ValidationComponentUtils;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows by components overlaid feedback icon if a component is associated with
 * an invalid or a warning validation result.
 * 
 * Adapted for JGoodies Validation to show icons and error messages on tabs
 * in JTabbedPane components
 */
public final class TabIconFeedbackPanel extends JLayeredPane {

    private static final Log log = LogFactory.getLog(TabIconFeedbackPanel.class);
    
    /**
     * Maintain a separate list of errors recorded in component(s).
     * (this should minimize need for searching top level model each time which 
     * could be a bit wasteful as it needs to push into maps keyed by each
     * message id for association)
     */
    private Map<JComponent,List<ValidationResult>> errorMap = new HashMap<JComponent,List<ValidationResult>>();
    /**
     * Maps each tab content to the results this panel found on its previous pass. The next pass
     * compares against it to work out what to add to and remove from the shared map.
     */
    private Map<Component,List<ValidationResult>> tabErrorMapPrev = new HashMap<Component,List<ValidationResult>>();
    /**
     * Static, so it is shared by every panel, including the nested ones created for scroll-pane
     * views. Keys are tab content components and values are the results shown on that tab. Each
     * panel adds or removes only its own delta, so one panel's pass never clears tab marks
     * contributed by another.
     */
    private static Map<Component,Set<ValidationResult>> globalTabErrorMap2 = new HashMap<Component,Set<ValidationResult>>();
         
    /**
     * Higher JLayeredPane layers paint above lower ones, so icons sit over the content.
     * removeAllFeedbackComponents also finds icons by this layer.
     */
    private static final int CONTENT_LAYER = 1;
    private static final int FEEDBACK_LAYER = 2;

    private final ValidationResultModel model;
    private final JComponent content;
    
    /**
     * Separates tooltip lines and also replaces line feeds inside message text.
     */
    private static final String HTML_BREAK = "<BR>";
    
    // Instance Creation ******************************************************

    /**
     * Constructs a <code>TabIconFeedbackPanel</code> with a given validation
     * result model and a content component.
     *
     * @param model    represents the validation results
     * @param content  the content component to wrap
     * @throws NullPointerException  if either the model or the content is {@code null}
     */
    public TabIconFeedbackPanel(ValidationResultModel model, JComponent content) {
        if (model == null) {
            throw new NullPointerException(
                    "The validation result model must not be null.");
        }
        if (content == null) {
            throw new NullPointerException(
                    "The content must not be null.");
        }
        this.model   = model;
        this.content = content;
        
        setLayout(new SimpleLayout());
        add(content, CONTENT_LAYER);
        initEventHandling();
    }

    // Factory Method *********************************************************

    /**
     * Wraps each subcomponent that can handle a <i>warning</i> icon.
     */
    public static JComponent getWrappedComponentTree(ValidationResultModel model, JComponent root) {
        // When root is a scroll pane with an unmarkable view, the call above has already wrapped
        // that view, so root is returned as is instead of being wrapped a second time.
        wrapComponentTree(model, root);
        return isScrollPaneWithUnmarkableView(root) 
                    ? root 
                    : new TabIconFeedbackPanel(model, root);
    }
    
    /**
     * Recursively visits each subcomponent, wraps each markable component.
     */
    private static void wrapComponentTree(ValidationResultModel model, Container container) {
        if (!(container instanceof JScrollPane)) {
            final Component [] children = container.getComponents();
            // Assume that implementing LayoutManager2
            // will not change the children array instance.
            for (Component child : children) {
                // Dive into the components original children. Added wrapper won't be affected.
                if (child instanceof Container) wrapComponentTree(
                        model, (Container) child);
            }
            return;
        }
        JScrollPane scrollPane = (JScrollPane) container;
        JViewport viewport = scrollPane.getViewport();
        // The view is expected to be a JComponent; any other view fails this cast.
        JComponent view = (JComponent) viewport.getView();
        if (isMarkable(view)) {
            return;
        }
        Component wrappedView = new TabIconFeedbackPanel(model, view);
        viewport.setView(wrappedView);
        // Recursion starts from the original view, not the wrapper, so the wrapper is not wrapped
        // again.
        wrapComponentTree(model, view);    
    }

    
    /**
     * Checks and answers if the given component is a scroll pane
     * with one or more unmarkable views.
     *
     * @param c   the component to test
     * @return {@code true} if the given component is a scroll pane
     *     with one or more unmarkable views, {@code false} otherwise
     */
    private static boolean isScrollPaneWithUnmarkableView(Component c) {
        if (!(c instanceof JScrollPane)) return false;
        
        JScrollPane scrollPane = (JScrollPane) c;
        JViewport viewport = scrollPane.getViewport();
        JComponent view = (JComponent) viewport.getView();
        return !isMarkable(view);
    }

    private void initEventHandling() {
        model.addPropertyChangeListener(ValidationResultModel.PROPERTY_RESULT,
                new ValidationResultChangeHandler());
    }

    private JComponent createFeedbackComponent(List<ValidationResult> results) 
    {
        log.debug("createFBC results:"+results.size());
        // The worst severity wins, ERROR over WARNING over OK. Once ERROR is reached, later
        // results are not examined, and other severities leave the value unchanged.
        Severity severity = Severity.OK;
        for (ValidationResult vr : results) {
            if (severity != Severity.ERROR) { // Stay with error or try for error
                if (vr.getSeverity() == Severity.ERROR) severity=Severity.ERROR;
                else if (vr.getSeverity() == Severity.WARNING) severity=Severity.WARNING;
            }
        }
        
        Icon icon = ValidationResultViewFactory.getSmallIcon(severity);
        JLabel label = new JLabel(icon);
        String tooltip = generateTooltip(results);
        label.setToolTipText(tooltip);
        // SimpleLayout sizes only the content, so feedback labels must size themselves or they
        // stay 0 x 0.
        label.setSize(label.getPreferredSize());
        return label;
    }
    
    /**
     * For each result, errors are listed before warnings. Text comes from ValidatorFactory by
     * message key, not from the message's own text.
     */
    private String generateTooltip(List<ValidationResult> results) {
        StringBuilder tip = new StringBuilder();
        log.debug("genTT  vr list:"+results.size());
        for (ValidationResult result : results) {    
            log.debug("genTT - vr messagesText:"+result.getMessagesText());
            String severityMarker = "<font color='red'>Error: </font>";
            for (ValidationMessage vm : result.getErrors())
            {
                String text = ValidatorFactory.getEntryError(vm.key().toString());
                log.debug("genTT >>> error:"+text);
                tip.append(severityMarker).append(replaceReturns(text));
                tip.append(HTML_BREAK);
            }
            severityMarker = "<font color='d89800'>Warning: </font>";
            for (ValidationMessage vm : result.getWarnings())
            {
                String text = ValidatorFactory.getEntryError(vm.key().toString());
                log.debug("genTT >>> warn:"+text);
                tip.append(severityMarker).append(replaceReturns(text));
                tip.append(HTML_BREAK);
            }
            
        }
        return UIUtilities.toHTML(tip.toString());
    }
    
    
    /**
     * For a tab combine tips from children into property format
     * @param results list of validation results
     * @return the HTML tooltip text for the tab
     */
    private String generateTooltipTab(List<ValidationResult> results) {
        StringBuilder tip = new StringBuilder();
        log.debug("genTTTab >>> vr:"+results.size());
        for (ValidationResult result : results) {    
            log.debug("genTTTab -  error and warning msgs:"+result.getMessages().size());
            String severityMarker = "<font color='red'>Error: </font>";
            for (ValidationMessage vm : result.getErrors())
            {
                String text = vm.formattedText();
                // Drops everything up to and including the first space; with no space, or a space
                // at the start, the text is kept whole. Example: "street Must not be empty"
                // becomes "Must not be empty".
                int index = text.indexOf(' ');
                if (index > 0) text = text.substring(index+1);
                log.debug("genTTTab >>> ptext:"+text);
                tip.append(severityMarker).append(replaceReturns(text));
                tip.append(HTML_BREAK);
            }
            severityMarker = "<font color='d89800'>Warning: </font>";
            for (ValidationMessage vm : result.getWarnings())
            {
                String text = vm.formattedText();
                log.debug("genTTTab >>> warn:"+text);
                // tiny hack - get rid of property_id
                int index = text.indexOf(' ');
                if (index > 0) text = text.substring(index+1);
                log.debug("genTTTab >>> warn ptext:"+text);
                tip.append(severityMarker).append(replaceReturns(text));
                tip.append(HTML_BREAK);
            }
        
        }
        return UIUtilities.toHTML(tip.toString());
    }
    
    
    /**
     * Converts line feeds in the message text into HTML line breaks
     * for the tooltip.
     * @param messageText the message text
     * @return the text with HTML line breaks
     */
    private String replaceReturns(String messageText) {
        // The pattern matches line feeds only; a carriage return before one stays in the text.
        return messageText.replaceAll("\n", HTML_BREAK);
    }
    
    
     /**
      * Centres the icon on the content's leading edge (the left edge for left-to-right, the
      * rightmost pixel otherwise), with its bottom 2 px below the content's bottom. Example:
      * content at (10, 20) sized 100 x 24 with an 8 x 8 icon gives (6, 38) left-to-right and (105,
      * 38) right-to-left. The result is in the content's parent coordinates.
      */
     private Point getFeedbackComponentOrigin(
            JComponent feedbackComponent,
            Component contentComponent) {
        boolean isLTR = contentComponent.getComponentOrientation().isLeftToRight();
        int x = contentComponent.getX()
                + (isLTR
                    ? 0
                    : contentComponent.getWidth() - 1)
                    - (feedbackComponent.getWidth() / 2);
        int y = contentComponent.getY()
                + contentComponent.getHeight()
                - feedbackComponent.getHeight() + 2;
        return new Point(x, y);
    }

    private void removeAllFeedbackComponents() {
        synchronized (this) {
            final int componentCount = getComponentCount();
            // Runs backwards so removing index i does not shift children still to be checked. Only
            // FEEDBACK_LAYER children are removed; the content stays.
            for (int i = componentCount - 1; i >= 0; i--) {
                Component child = getComponent(i);
                int layer = getLayer(child);
                if (layer == FEEDBACK_LAYER) remove(i);
            }
        }
    }

    
    /**
     * xOffset and yOffset are the origin of container in this panel's coordinates. Each recursion
     * adds the child's position so icons land relative to this panel.
     */
    private void visitComponentTree(Container container, Map<?, ?> keyMap, int xOffset, int yOffset) {
         for (Component child : container.getComponents()) {
             if (!child.isVisible()) { }
            // Markable children are not descended into, except tabbed panes, whose tabs hold
            // further fields.
            if (isMarkable(child)) {
                if (isScrollPaneView(child) // No feedback for ScrollPane views 
                    || (child instanceof JList)
                    || (child instanceof JTable)
                    ) {
                    // Getting parent because we need the position of the JScrollPane,
                    // not the position of the JViewport
                    log.debug("visitCompTree - special child:"+child.getClass());
                    // The grandparent's own position is subtracted from the offset because
                    // getFeedbackComponentOrigin adds it back when measuring from that component.
                    Component containerParent = container.getParent();
                    addFeedbackComponent(containerParent, (JComponent) child, keyMap, xOffset - containerParent.getX(), yOffset - containerParent.getY());
                } else if (child instanceof JTabbedPane) {
                    log.debug("visitCompTree - child - JTP -------");
                    // A tabbed pane gets its own icon and is then searched for the fields inside
                    // its tabs.
                    addFeedbackComponent(child, (JComponent) child, keyMap, xOffset, yOffset);
                    visitComponentTree((Container) child, keyMap, xOffset + child.getX(),  yOffset + child.getY());
                } else
                    addFeedbackComponent(
                            child,
                            (JComponent) child,
                            keyMap,
                            xOffset,
                            yOffset);
            } else {
                if (child instanceof Container && !isScrollPaneView(child)) visitComponentTree((Container) child, 
                        keyMap, xOffset + child.getX(), yOffset + child.getY());
            }
        }
    }

    /**
     * c always has a parent here since it comes from getComponents; a missing grandparent just
     * makes instanceof false.
     */
    private static boolean isScrollPaneView(Component c) {
        Container container = c.getParent();
        Container containerParent = container.getParent();
        
        return (container instanceof JViewport) 
                    && (containerParent instanceof JScrollPane);
    }
    
    /**
     * Checks and answers whether the given component can handle a (small) icon.
     *
     * @param component  the component to check
     * @return {@code true} if the component can handle a tip icon, {@code false} otherwise
     */
    private static boolean isMarkable(Component component) {
        return (   (component instanceof JTextComponent)
                || (component instanceof JComboBox)
                || (component instanceof JList)
                || (component instanceof JTable)
                || (component instanceof JTree)
                || (component instanceof JTabbedPane)
                );
    }
    
    /**
     * Checks whether the component and each of its parents up to this panel are visible.
     */
    private boolean isVisibleInPanel(Component c) {
        for (Component p = c; p != null && p != this; p = p.getParent()) {
            if (!p.isVisible()) return false;
        }
        return true;
    }

    private void addFeedbackComponent(Component contentComponent,
            JComponent messageComponent, 
            Map<?, ?> keyMap, 
            int xOffset,
            int yOffset)
    {
        List<ValidationResult> results = getAssociatedResults(messageComponent, keyMap);
        JComponent feedbackComponent = null;
        if (!results.isEmpty()) feedbackComponent = createFeedbackComponent(results);
        // Display a feedback component if it's not null
        if (feedbackComponent != null) {
            
            log.debug("addFeedbackComp - add - for msg:"+messageComponent.getClass()+" results:"+results.size());
            if (results.isEmpty()) {
                log.error("addFeedbackComp - add -??? error msgcomp:"+messageComponent.getClass());
            } else {
                log.debug("addFeedbackComp - add - error msgcomp:"+messageComponent.getClass());
                addError(messageComponent, results);
            }

            // Not in tree so doesn't get shown but needed for coordinates
            if (!(messageComponent instanceof JTree) && isVisibleInPanel(messageComponent)) 
            {
                add(feedbackComponent, Integer.valueOf(FEEDBACK_LAYER));                
            }
            Point overlayPosition = getFeedbackComponentOrigin(
                feedbackComponent,
                contentComponent);
            // The offset moves the origin from the content's parent coordinates into this panel's.
            overlayPosition.translate(xOffset,yOffset);
            feedbackComponent.setLocation(overlayPosition);
        }
    }
    
    /**
     * Build global errorMap exposing clustered error associations with components
     * @param messageComponent
     * @param results 
     */
    private void addError(JComponent messageComponent, List<ValidationResult> results)
    {
        // The list from getAssociatedResults is stored itself and appended to if the component is
        // reached again in the same pass.
        if (errorMap.get(messageComponent) == null)
        {
            log.debug("addError - eMap null put eMap:"+messageComponent.getClass()+" vr:"+results);
            errorMap.put(messageComponent, results);
        } else 
        {
            log.debug("addError - eMap not null add eMap:"+errorMap.get(messageComponent).size());
            errorMap.get(messageComponent).addAll(results); 
        }
    }
    
    private void clearEmap() {
        errorMap.clear();
    }
    
    @SuppressWarnings("unused")
    private static ValidationResult getAssociatedResult(JComponent comp, 
                                                Map<?, ?> keyMap) {
        Object [] messageKeys = ValidationComponentUtils
                .getMessageKeys(comp);
        ValidationResult result = null;

        if (messageKeys != null && keyMap != null)
        {
            ValidationResult combined = new ValidationResult();
            for (Object mkey : messageKeys) {
                ValidationResult resultTemp = 
                        (ValidationResult) keyMap.get(mkey);
                if (resultTemp != null) {
                    // Just getting first available message
                    int index=0;
                    ValidationMessage vmsg = resultTemp.getMessages().get(index);
                    combined.add(vmsg); 
                }
            }
            result = combined;
        } 
        else 
        {
            result = ValidationResult.EMPTY;
        }
        return result == null ? ValidationResult.EMPTY : result;
    }

    // Groups multiple results per component
    private static List<ValidationResult> getAssociatedResults(JComponent comp, 
            Map<?, ?> keyMap) 
    {
        // Never returns null. keyMap maps a message key to a ValidationResult. A component without
        // message keys, or a key with no entry in keyMap, contributes nothing.
        Object [] messageKeys = ValidationComponentUtils.getMessageKeys(comp);
        List<ValidationResult> results = new ArrayList<ValidationResult>();
  
        if (messageKeys != null && keyMap != null) {
            for (Object mkey : messageKeys) {
                ValidationResult resultTemp = 
                    (ValidationResult) keyMap.get(mkey);
                if (resultTemp != null) {
                    log.debug("getAss add result mkey:"+mkey+":"
                            +resultTemp.getMessagesText());
                    results.add(resultTemp);
                }
            }
        } else 
        {
            log.debug("no messageKeys or keyMap");
        }
        return results;
    }

    private void updateFeedbackComponents() {
      log.debug("updateFeedbackComponents-----------------------------");
      // Cleared first because addError appends to existing entries; otherwise results from earlier
      // passes would pile up. processErrorsNew must follow the visit, since it reads errorMap.
      clearEmap();
      removeAllFeedbackComponents();
      // traverse and rebuild errorMap report
        visitComponentTree(
            content,
            model.getResult().keyMap(),
            0,
            0);
      log.debug("post visit - current errors - errorMap:"+errorMap.size());
      processErrorsNew();
      repaint();
    }
    
    
    /**
     * Applies the removed and added tab results to the global tab error map
     * and refreshes the icons and tooltips of the affected tabs.
     */
    void updateGlobalTabs2(Map<Component,List<ValidationResult>> tabErrorMapRm,
            Map<Component,List<ValidationResult>> tabErrorMapNew)
    {
        log.debug("----- updateGT2 --- rm:"+tabErrorMapRm.size()+" new:"+tabErrorMapNew.size());
        
        // Remove invalid messages and redo
        for (Map.Entry<Component,List<ValidationResult>> removalEntry : tabErrorMapRm.entrySet())
        {
            // Removals are applied before additions, so a result in both maps for the same tab
            // ends up present.
            boolean clear = false;
            Set<ValidationResult> gSet = globalTabErrorMap2.get(removalEntry.getKey());
            List<ValidationResult> rmList = removalEntry.getValue();
            if (gSet == null) {
                log.error("updateGT2 - not in global map? - tab:"+removalEntry.getKey().getClass());
            } else {
                // Removes by ValidationResult equality; results other panels added for the same
                // tab stay.
                gSet.removeAll(rmList);
                // tab can now go clean if empty
                if (gSet.isEmpty()) { clear = true; globalTabErrorMap2.remove(removalEntry.getKey());}
            }
            
            // A tab loses its icon and tooltip only once no panel has results left on it.
            if (clear)
            {
                JTabbedPane jtp = (JTabbedPane)removalEntry.getKey().getParent();
                int index = jtp.indexOfComponent(removalEntry.getKey());
                log.debug("updateGlobalErrors2 - clear - JTP - child index:"+index);
                jtp.setIconAt(index,null);
                jtp.setToolTipTextAt(index,null);
            }            
        }
        
        for (Map.Entry<Component,List<ValidationResult>> additionEntry : tabErrorMapNew.entrySet())
        {
            Set<ValidationResult> gSet = globalTabErrorMap2.get(additionEntry.getKey());
            List<ValidationResult> addList = additionEntry.getValue();
            log.debug("updateGT2 - add to tab list");
            if (gSet == null) {
                // add a new set to list
                Set<ValidationResult> hs = new HashSet<ValidationResult>(addList);
                globalTabErrorMap2.put(additionEntry.getKey(), hs);
            } else {               
                // set exists - just add to set
                gSet.addAll(addList);
            }
        }
        
        // Every tab in the shared map is redrawn, including tabs touched only by other panels, so
        // each tooltip reflects the combined set.
        for (Map.Entry<Component, Set<ValidationResult>> globalEntry : globalTabErrorMap2.entrySet())
        {
            Set<ValidationResult> gSet = globalEntry.getValue();
            log.debug("updateGT2 --set tab -- gSet:"+gSet.size());
            if (gSet.isEmpty())
            {
                log.error("upGT2 - no validation errors in list - tab:"+globalEntry.getKey().getClass());
            } else {
                // Set iteration order is unspecified, so the order of tab tooltip lines can change
                // between passes.
                List<ValidationResult> gList = new ArrayList<ValidationResult>(gSet);
                String tabTooltip = generateTooltipTab(gList);
                // Severity is ERROR if any result is an error, otherwise that of the first result
                // in the list.
                Severity severity = gList.get(0).getSeverity();
                for (ValidationResult vr : gList) {
                    if (vr.getSeverity() == Severity.ERROR) severity=Severity.ERROR; 
                }
                                
                // Tabs use the regular-size icon; field overlays use the small one.
                Icon icon = ValidationResultViewFactory.getIcon(severity);
                JTabbedPane jtp = (JTabbedPane)globalEntry.getKey().getParent();
                int index = jtp.indexOfComponent(globalEntry.getKey());
                jtp.setToolTipTextAt(index, tabTooltip);
                jtp.setIconAt(index,icon);
            }  
        }
        log.debug("updateGT2 end - tabs:"+globalTabErrorMap2.size());
    }
    
    
    
    private void processErrorsNew()
    {
        log.debug("processErrorsNew -------- errorMap:"+errorMap.size());
        
        // Set of errors related to current tabs 
        Map<Component,List<ValidationResult>> tabErrorMapNew = new HashMap<Component,List<ValidationResult>>();
        
        Map<Component,List<Component>> tabMap = new HashMap<Component,List<Component>>();
        for (JComponent jc : errorMap.keySet())
        {
            log.debug("eMap --- key:"+jc.getClass());
            // each message may have multiple validation results (one per field)
            List<Component> parents = new ArrayList<Component>();
            Component child = jc;
            boolean done = false;
            // Walks up to the root, so a field inside nested tabbed panes is recorded under the
            // content of every enclosing tab, and all of those tabs get marked.
            while (!done) {
                Container parent = child.getParent();
                if (parent != null) 
                {
                    parents.add(parent);
                    if (parent instanceof JTabbedPane)
                    {
                        // no full hierarchy for depth - so just look at
                        // last item in list
                        int lastIndex = parents.size()-1;
                        Component tabbedPane = parents.get(lastIndex);
                        
                        log.debug("add to tab xyz:"+tabbedPane.getClass()+" ec:"+child.getClass());
                        
                        // The entry just before the tabbed pane in the parent chain is the tab's
                        // content component, which is the key used for the tab.
                        int tabIndex = parents.size()-2;
                        Component tabContent = child;
                        List<Component> ecList = tabMap.get(tabContent);
                        if (ecList == null) {
                            ecList = new ArrayList<Component>();
                            ecList.add(jc);
                            tabMap.put(tabContent, ecList);
                        } else {
                            ecList.add(jc);
                        }
                    }
                    child = parent;
 
                } else 
                {
                    done=true;
                }
            }
        }

        log.debug("processErrorsNew tabs:"+tabMap.size());
        for (Map.Entry<Component, List<Component>> tabEntry : tabMap.entrySet())
        {
            log.debug(" tab problem children:"+tabEntry.getValue().size());
            List<Component> tabChildren = tabEntry.getValue();
            List<ValidationResult> pvrList = new ArrayList<ValidationResult>();
            
            for (Component child : tabChildren) {
               List<ValidationResult> results = errorMap.get(child);
               if (results != null) {
                   for (ValidationResult vr : results) {
                        pvrList.add(vr);
                   }
               } 
            }
            
            // list of validation errors for all children in tab
            log.debug(" ---- pvrList:"+pvrList.size());

            // Save list of messages for display on tab
            if (!pvrList.isEmpty()) {
                log.debug("---- tab parent:"+tabEntry.getKey().getParent());
                // updateGlobalTabs2 casts each key's parent to JTabbedPane, so only keys still
                // inside one are passed on.
                if (tabEntry.getKey().getParent() instanceof JTabbedPane)
                {
                    log.info("- put tab to new pvr:"+pvrList.size());
                    tabErrorMapNew.put(tabEntry.getKey(), pvrList);
                } else {
                    // should never happen
                    log.error("-----?? tab parent:"+tabEntry.getKey().getParent()); 
                }
            }
        }    
        
        Map<Component,List<ValidationResult>> tabErrorMapSave = new HashMap<Component,List<ValidationResult>>(tabErrorMapNew);
        // delta of messages for current tab and difference which remove previous errors
        Map<Component,List<ValidationResult>> tabErrorMapAdd = new HashMap<Component,List<ValidationResult>>(tabErrorMapNew);
        Map<Component,List<ValidationResult>> tabErrorMapRm = new HashMap<Component,List<ValidationResult>>(tabErrorMapPrev);
        
        // Tabs marked before are handled by the delta check below
        for (Component key : tabErrorMapPrev.keySet())
        {
            tabErrorMapAdd.remove(key);
        }

        // Does not need to have icon removed since new list still has components
        for (Component key : tabErrorMapNew.keySet())
        {
            tabErrorMapRm.remove(key);
        }
                  
        // A tab present in both passes gets a per-result delta. Example: previous {T: [a, b]} and
        // new {T: [b, c]} give add {T: [c]} and remove {T: [a]}. A tab only in the new pass is
        // added whole; one only in the previous pass is removed whole.
        log.debug(" check same new:"+tabErrorMapNew.size()+" prev:"+tabErrorMapPrev.size());
        // Some components were present before and after - can check for add remove of messages
        for (Map.Entry<Component,List<ValidationResult>> newEntry : tabErrorMapNew.entrySet()) {
            List<ValidationResult> pList = tabErrorMapPrev.get(newEntry.getKey());
            
            if (pList != null) {
                List<ValidationResult> nList = newEntry.getValue();
                List<ValidationResult> addList = new ArrayList<ValidationResult>();
                for (ValidationResult vr : nList) {
                    if (!pList.contains(vr)) addList.add(vr);
                }
                if (!addList.isEmpty()) tabErrorMapAdd.put(newEntry.getKey(),addList);
                 
                List<ValidationResult> rmList = new ArrayList<ValidationResult>();
                for (ValidationResult vr : pList) {
                    if (!nList.contains(vr)) rmList.add(vr);
                }
                if (!rmList.isEmpty()) tabErrorMapRm.put(newEntry.getKey(),rmList);
                log.debug("same ---- add:"+addList.size()+" rm:"+rmList.size());
            }
        }
        
        // The next pass diffs against this pass's full result, not against the delta.
        tabErrorMapPrev = tabErrorMapSave;
        
        // remove messages from errors which have been cleared and update icon/state for tabs
        updateGlobalTabs2(tabErrorMapRm,tabErrorMapAdd);
    }

    private void repositionFeedbackComponents() {
       log.debug("repositionFC -----");
       updateFeedbackComponents();
      
    }

    @Override
    protected void validateTree() {
        // Runs after layout, so child positions are final. Every validation rebuilds all icons and
        // tab marks, not only their positions. Hidden panels skip the rebuild.
        super.validateTree();
        if (isVisible())
            repositionFeedbackComponents();
    }
    
    // Helper Code ************************************************************

    private final class SimpleLayout implements LayoutManager {

        /**
         * Nothing is tracked per component, so adding and removing are no-ops.
         */
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Sizes come from content alone, so feedback icons never enlarge the panel.
         */
        public Dimension preferredLayoutSize(Container parent) {
            return content.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return content.getMinimumSize();
        }

        /**
         * Content fills the panel. Feedback components are not laid out here and keep the bounds
         * set in addFeedbackComponent.
         */
        public void layoutContainer(Container parent) {
            Dimension size = parent.getSize();
            content.setBounds(0, 0, size.width, size.height);
        }

    }

    private final class ValidationResultChangeHandler	implements  PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Fires on every change of the model's result and rebuilds all feedback for this
            // panel.
            log.debug("call updateFBC >>> pc:"+evt.getPropertyName());
            updateFeedbackComponents();
        }

    }

}
