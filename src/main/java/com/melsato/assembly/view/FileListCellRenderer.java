/*
 * Renders list entries for read data, reference or result files. It takes the configured label
 * from the superclass, then sets the icon, the name and a tooltip according to the FileType given
 * at construction. Each value is cast according to that type, so a list must hold the matching
 * kind of object. Read data that came from a service and is flagged for removal is drawn in italic
 * and disabled.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.FileType;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReferenceFacade;
import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.util.ProjectUtils;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Cell renderer for list items showing read data, reference or result files.
 */
public class FileListCellRenderer extends DefaultListCellRenderer {

    private final Resources resources = ResourceFactory.get(getClass());
    /**
     * Fixed per renderer; it decides both the icon and how each value is cast.
     */
    private final FileType fileType;

    public FileListCellRenderer(FileType fileType) {
        this.fileType = fileType;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // The superclass returns this label after applying the list's selection colours, font and
        // enabled state, which also resets any italic font or disabled state left over from an
        // earlier cell.
        final JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
        renderer.setIcon(resources.getIcon(fileType.getIconReference()));
        boolean isRemoved = false;
        // Tooltip lines: file details from ProjectUtils.extractInfo come first, then any service
        // details.
        Collection<String> attributes = new ArrayList<String>(10);
        switch (fileType) {
            case ReadData:
                final ReadDataFacade readDataValue = (ReadDataFacade) value;
                attributes.addAll(ProjectUtils.extractInfo(readDataValue.getLocation()));
                renderer.setText(readDataValue.getLocation().getName());

                if (readDataValue.isFromService()) {
                    final ReadDataFromService fromService = readDataValue.getFromService();
                    // Each service line is a resource label and a value joined by one space.
                    attributes.add(resources.getString("file.tooltip.run.name") + ' ' + fromService.getRunName());
                    attributes.add(resources.getString("file.tooltip.region") + ' ' + fromService.getRegion());
                    attributes.add(resources.getString("file.tooltip.pair.distance") + ' ' + fromService.getPairDistance());
                    isRemoved = fromService.isRemove();
                }
                break;
            case Reference:
                final ReferenceFacade referenceValue = (ReferenceFacade) value;
                attributes.addAll(ProjectUtils.extractInfo(referenceValue.getLocation()));
                // setText here acts on the same label as renderer.setText, because the renderer is
                // this component.
                setText(referenceValue.getLocation().getName());

                if (referenceValue.isFromService()) {
                    referenceValue.getFromService();
                    // Reference entries are never marked as removed.
                    isRemoved = false;
                }
                break;
            case Result:
                // Result entries are plain File objects rather than facades.
                final File resultFile = (File) value;
                attributes.addAll(ProjectUtils.extractInfo(resultFile));
                setText(resultFile.getName());
                break;
            default:
                break;
        }
        renderer.setToolTipText(UIUtilities.createTooltip(attributes.toArray()));

        if (isRemoved) {
            //displayed in a special style if flagged for removal
            renderer.setFont(getFont().deriveFont(Font.ITALIC));
            renderer.setEnabled(false);
        }

        // This is the same object as renderer.
        return this;
    }
}
