/*
 * Supplies the file filters and file views a project chooser uses to open an existing project or
 * to pick a parent folder for a new one. Each filter and view asks
 * Context.determineProjectDirectory what kind of project, if any, a directory holds. The open view
 * goes further and loads the project through isMultiplexProject to choose between traversal and a
 * regular or multiplex icon. Icons are scaled to 16 by 16 pixels on first use and then kept in
 * static fields shared by every chooser. Description strings are read from resources once, when
 * the class loads.
 */
package com.melsato.assembly.view;

import com.melsato.analysis.gui.util.Colors454;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ProjectType;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static method to make some different {@link FileFilter} and {@link FileView} for use when opening a project or
 * creating a new project.
 */
public class FileChooserUtils {

    /**
     * Used only to log an interrupted wait while an icon is being drawn.
     */
    private static final Log LOG = LogFactory.getLog(FileChooserUtils.class);
    /**
     * Resource lookups for this class: the description strings below and the four base icon
     * images.
     */
    private static final Resources RESOURCES = ResourceFactory.get(FileChooserUtils.class);


    /**
     * Size in pixels of every icon built by getScaledIcon.
     */
    private static final int ICON_WIDTH = 16;
    private static final int ICON_HEIGHT = 16;
    /**
     * Filled lazily by getProjectIcon and getMultiplexProjectIcon; null means the icon has not
     * been built yet.
     */
    private static Icon ASSEMBLER_ICON;
    private static Icon MAPPER_ICON;
    private static Icon MULTI_ASSEMBLER_ICON;
    private static Icon MULTI_MAPPER_ICON;

    /**
     * Read once at class load; getFileChooserProjectDescription picks between these by project
     * type.
     */
    private static final String ASSEMBLER_PROJECT_DESCRIPTON = RESOURCES.getString("filechooser.filter.description.assembler.project");
    private static final String MAPPER_PROJECT_DESCRIPTON = RESOURCES.getString("filechooser.filter.description.mapper.project");
    private static final String ASSEMBLER_NEWPROJECTLOCATION_DESCRIPTION = RESOURCES.getString("filechooser.filter.description.assembler.project.parentlocation");
    private static final String MAPPER_NEWPROJECTLOCATION_DESCRIPTION = RESOURCES.getString("filechooser.filter.description.mapper.project.parentlocation");

    /**
     * The navigate variants are chosen when the new-location filter also lists directories that
     * are not writable.
     */
    private static final String ASSEMBLER_NEWPROJECTLOCATION_DESCRIPTION_WITH_NAVIGATE =
        RESOURCES.getString("filechooser.filter.description.assembler.project.parentlocation.navigate");
    private static final String MAPPER_NEWPROJECTLOCATION_DESCRIPTION_WITH_NAVIGATE =
        RESOURCES.getString("filechooser.filter.description.mapper.project.parentlocation.navigate");


    /**
     * Produces a 16 by 16 ARGB icon by scaling the base image smoothly, clearing the canvas to a
     * fixed background colour and drawing the scaled image on top. The scaled instance may still
     * be producing pixels when it is first drawn, so the method blocks until the image has been
     * drawn or loading has ended in error or abort.
     */
    private static Icon getScaledIcon(Image baseImage) {
        final Image imageScaled = baseImage.getScaledInstance(ICON_WIDTH, ICON_HEIGHT, Image.SCALE_SMOOTH);

        final BufferedImage synthesizedImage = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);

        final Graphics2D graphics = synthesizedImage.createGraphics();

        // clearRect fills with the background colour, so any transparent part of the source image
        // shows that colour instead of staying clear.
        graphics.setBackground(Colors454.ROCHECOLOR13_ICEBLUE);
        graphics.clearRect(0, 0, ICON_WIDTH, ICON_HEIGHT);
        final Object imageSync = new Object();
        // Set once the scaled image has been drawn, by drawImage itself or by the observer.
        final boolean[] drawn = new boolean[1];
        // Once ALLBITS, ERROR or ABORT arrives, the observer draws whatever is available and wakes
        // the thread waiting below.
        ImageObserver io = new ImageObserver() {
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                if ((infoflags & (ALLBITS | ERROR | ABORT)) != 0) {
                    synchronized (imageSync) {
                        graphics.drawImage(imageScaled, 0, 0, null);
                        drawn[0] = true;
                        imageSync.notify();
                    }
                }
                // Returning true keeps updates coming until one carries a final flag.
                return true;
            }
        };

        // The drawImage call and the wait both happen while holding imageSync. An image that is
        // already complete is drawn by drawImage at once, and its observer may be called before
        // the wait, so the wait is only for an image that has not been drawn yet.
        synchronized (imageSync) {
            // drawImage returns true when the scaled image is already complete; OR-ing keeps a
            // true that the observer may already have set.
            drawn[0] |= graphics.drawImage(imageScaled, 0, 0, io);

            try {
                while (!drawn[0]) {
                    imageSync.wait(); // waits until image has been loaded
                }
            }
            catch (InterruptedException e) {
                // After an interrupt the loop is left and the icon is returned with whatever has
                // been drawn, possibly only the background.
                LOG.error(e.getMessage(), e);
            }
        }
        graphics.dispose();
        return new ImageIcon(synthesizedImage);
    }


    /**
     * Returns the cached regular icon for Assembler or Mapper and builds it on the first request;
     * any other type gets null, which leaves the chooser's default icon in place.
     */
    private static Icon getProjectIcon(ProjectType projectType) {
        switch (projectType) {
            case Assembler:
                if (ASSEMBLER_ICON == null) {
                    ASSEMBLER_ICON = getScaledIcon(RESOURCES.getImage("assembly"));
                }
                return ASSEMBLER_ICON;
            case Mapper:
                if (MAPPER_ICON == null) {
                    MAPPER_ICON = getScaledIcon(RESOURCES.getImage("mapper"));
                }
                return MAPPER_ICON;
            default:
                return null;
        }
    }

    /**
     * Works like getProjectIcon, but for multiplex projects, with separate images and cache
     * fields.
     */
    private static Icon getMultiplexProjectIcon(ProjectType projectType) {
        switch (projectType) {
            case Assembler:
                if (MULTI_ASSEMBLER_ICON == null) {
                    MULTI_ASSEMBLER_ICON = getScaledIcon(RESOURCES.getImage("assemblyMulti"));
                }
                return MULTI_ASSEMBLER_ICON;
            case Mapper:
                if (MULTI_MAPPER_ICON == null) {
                    MULTI_MAPPER_ICON = getScaledIcon(RESOURCES.getImage("mapperMulti"));
                }
                return MULTI_MAPPER_ICON;
            default:
                return null;
        }
    }

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private FileChooserUtils() {
        throw new AssertionError(); // can't instantiate.
    }

    /**
     * Lists only directories. A directory is shown when the detector reports it as a project of
     * the requested type, or as no project at all so the user can keep navigating. Directories
     * holding another project type are hidden, as is every plain file.
     */
    public static FileFilter makeFileFilterForOpen(final ProjectType projectType) {
        return new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    final ProjectType foundProjectType = Context.determineProjectDirectory(f, projectType);
                    return foundProjectType == projectType || foundProjectType == null;
                } else {
                    return false;
                }
            }

            public String getDescription() {

                return getFileChooserProjectDescription(projectType);
            }
        };
    }

    /**
     * Lists only directories that the detector, asked with no preferred type, finds to hold no
     * project; unless allowNavigate is set they must also be writable. For example, a read-only
     * folder is hidden when allowNavigate is false and shown when it is true.
     */
    public static FileFilter makeFileFilterForNewProjectLocation(final ProjectType projectType, final boolean allowNavigate) {
        return new FileFilter() {
            public boolean accept(File f) {
                final ProjectType foundProjectType = Context.determineProjectDirectory(f, null);
                return (foundProjectType == null && f.isDirectory() && (allowNavigate || f.canWrite()));
            }

            public String getDescription() {
                return getFileChooserNewProjectLocationDescription(projectType, allowNavigate);
            }
        };
    }


    /**
     * Unknown types get "? " plus the type name instead of a resource string.
     */
    private static String getFileChooserProjectDescription(ProjectType projectType) {
        switch (projectType) {
            case Assembler:
                return ASSEMBLER_PROJECT_DESCRIPTON;
            case Mapper:
                return MAPPER_PROJECT_DESCRIPTON;
            default:
                return "? " + projectType;
        }
    }

    /**
     * Unknown types get a text naming the type and the navigate flag instead of a resource string.
     */
    private static String getFileChooserNewProjectLocationDescription(ProjectType projectType, boolean navigate) {
        switch (projectType) {
            case Assembler:
                return navigate ? ASSEMBLER_NEWPROJECTLOCATION_DESCRIPTION_WITH_NAVIGATE : ASSEMBLER_NEWPROJECTLOCATION_DESCRIPTION;
            case Mapper:
                return navigate ? MAPPER_NEWPROJECTLOCATION_DESCRIPTION_WITH_NAVIGATE : MAPPER_NEWPROJECTLOCATION_DESCRIPTION;
            default:
                return "? New Location For " + projectType + " navigate = " + navigate;
        }
    }

    /**
     * Project directories get custom answers and everything else gets null, which defers to the
     * default view. A project directory is traversable only if it is multiplex. A regular project
     * is therefore a leaf that can be chosen but not entered, while a multiplex one can be opened
     * like a folder. Its icon follows the same test.
     */
    public static FileView makeFileViewForOpen(final ProjectType projectType) {
        return new FileView() {

            public Boolean isTraversable(File f) {
                if (f.isDirectory()) {
                    final ProjectType foundProjectType = Context.determineProjectDirectory(f, projectType);
                    return foundProjectType == null ? null : Boolean.valueOf(isMultiplexProject(f, foundProjectType));
                } else {
                    return null;
                }
            }

            public Icon getIcon(File f) {
                if (f.isDirectory()) {
                    final ProjectType foundProjectType = Context.determineProjectDirectory(f, projectType);
                    if (foundProjectType == null) {
                        return null;
                    }
                    return isMultiplexProject(f, foundProjectType) ? getMultiplexProjectIcon(foundProjectType) :
                        getProjectIcon(foundProjectType);
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * Loads the directory as a project and tells whether it should show with the multiplex or regular icon.
     */
    static boolean isMultiplexProject(File f, ProjectType projectType) {
        // A new Context with a fresh EventHubAdapter is built on every call, so each traversal or
        // icon query on a project directory loads that project again, and its events reach no
        // other part of the program.
        final Context context = new Context(projectType, (EventHub) new EventHubAdapter());
        context.setProject(f, projectType, true, false);
        return context.isMultiplexMode();
    }

    /**
     * New-location choosers reuse the open view, so project directories look and behave the same
     * in both.
     */
    public static FileView makeFileViewForNewProjectLocation(final ProjectType projectType) {
        return makeFileViewForOpen(projectType);
    }
}
