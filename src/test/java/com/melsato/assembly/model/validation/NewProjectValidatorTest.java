/*
 * Checks NewProjectValidator against a NewProjectLocationModel whose user.home is a fresh
 * temporary folder for each test, already holding a "taken" folder. Each check builds a new
 * validator, so it judges the model's current name and location; the last test checks that
 * NewLocationPresentationModel keeps the model's valid-location flag in step with edits.
 */
package com.melsato.assembly.model.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.model.NewLocationPresentationModel;
import com.melsato.assembly.model.NewProjectLocationModel;
import com.melsato.assembly.service.ProjectType;
import com.melsato.ui.action.ActionInfoMap;
import com.jgoodies.validation.ValidationResult;

import java.awt.EventQueue;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The new-project dialog's checks of name and location, in a temporary home folder, and the flag
 * that enables the dialog's OK button.
 */
public class NewProjectValidatorTest
{
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String savedHome;
    private NewProjectLocationModel model;

    @Before
    public void dialogOpenedInFreshHome() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        AppConfiguration.validate();
        // The "taken" folder exists before the model is initialized, so the name "taken" collides
        // with an existing folder.
        home.newFolder("taken");
        model = new NewProjectLocationModel(ProjectType.Assembler);
        model.initialize(null);
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    private ValidationResult check() {
        return new NewProjectValidator(model, null).validate();
    }

    @Test
    public void suggestedNameInLastLocationIsValid() {
        assertEquals(home.getRoot().getPath(), model.getNewProjectLocation());
        assertEquals("NewProject", model.getProjectName());
        assertEquals(new File(home.getRoot(), "NewProject").getPath(), model.getProjectFullPath());
        assertFalse(check().hasMessages());
    }

    @Test
    public void emptyTakenOrBadNameIsRefused() {
        // Refused names: empty, an existing folder, a leading space, a leading dash, and names
        // holding a slash, semicolon, parenthesis or comma.
        for (String name : new String[] { "", "taken", " lead", "-dash", "a/b", "x;y", "a(b", "x,y" }) {
            model.setProjectName(name);
            assertTrue(name, check().hasErrors());
        }
    }

    @Test
    public void missingLocationIsRefused() {
        model.setNewProjectLocation(new File(home.getRoot(), "missing").getPath());
        model.setProjectName("fresh");
        assertTrue(check().hasErrors());
    }

    @Test
    public void suggestionSkipsTakenNamesAndTheUnsavedOpenProject() throws Exception {
        // With a NewProject folder on disk the next suggestion becomes NewProject1.
        home.newFolder("NewProject");
        NewProjectLocationModel open = new NewProjectLocationModel(ProjectType.Assembler);
        open.initialize(null);
        assertEquals("NewProject1", open.getProjectName());

        // Passing the unsaved open model makes the suggestion skip its NewProject1 as well, so
        // NewProject2 is offered; taking NewProject1 anyway is reported as a project not yet
        // saved.
        model.initialize(open);
        assertEquals("NewProject2", model.getProjectName());
        model.setProjectName("NewProject1");
        ValidationResult inMemory = new NewProjectValidator(model, open).validate();
        assertTrue(inMemory.getMessagesText().contains("not been saved yet"));
    }

    @Test
    public void okFlagFollowsEachEdit() throws Exception {
        // Building the presentation model is what ties the valid-location flag to the model's
        // edits.
        new NewLocationPresentationModel(model, null, new ActionInfoMap(1));
        assertTrue(model.isValidProjectLocation());
        model.setProjectName("");
        // Waits until events already queued on the AWT event queue have run, so any update posted
        // there by the edit is done before the flag is read.
        EventQueue.invokeAndWait(() -> { });
        assertFalse(model.isValidProjectLocation());
        model.setProjectName("fresh");
        EventQueue.invokeAndWait(() -> { });
        assertTrue(model.isValidProjectLocation());
    }
}
