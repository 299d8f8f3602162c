/*
 * Builds the output-settings form for a project. populate places checkboxes, radio-button groups
 * and integer fields on a FormLayout grid described by LAYOUT. Each control is bound through a
 * JGoodies ValueModel from projectPM, so an edit goes to the bound property. The bean's project
 * type (Assembler, Mapper or other) and sequence type (Genomic or cDNA) decide which controls
 * appear and in which cells, and lastRow carries the next free row down to the Mapper-only fields.
 * addField stores each integer field in annotations, and build initializes those annotations and
 * wraps the panel in a TabIconFeedbackPanel fed by the validation results.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.AceMode2;
import com.melsato.assembly.model.AceReadMode;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.ProjectSequenceType;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.AlignmentInfoMode;
import com.melsato.assembly.service.BamMode;
import com.melsato.assembly.service.PairAlignMode;
import com.melsato.assembly.service.ProjectType;
import com.melsato.roche.RocheBuilder;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.builder.BuilderException;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRadioButton;
import javax.swing.text.DefaultFormatterFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OutputParameters extends RocheBuilder {

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * Resource bundle looked up by this class, the source of every radio-button label and tooltip
	 * keyed by string below.
	 */
	private final Resources resources = ResourceFactory.get(getClass());

	/**
	 * Index 0 is the column spec and index 1 the row spec. Columns 2, 6 and 10 are pref and hold
	 * labels, column 4 is 100dlu and column 8 is 160dlu for controls, and odd columns are gaps. In
	 * the row spec every even row from 2 to 38 is a pref content row and odd rows are gaps, so any
	 * row passed to the constraints below must be even and at most 38.
	 */
	private static final String[] LAYOUT = {
			"BRU, pref, BRU, 100dlu, BRU, pref, BRU, 160dlu, BRU, pref, BRU, pref:grow",
			"BRU, pref, (B*2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, "
					+ "(B/2)RU, pref, (B/2)RU, pref, (B*2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, "
					+ " (B*2)RU, pref, (B*2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, (B/2)RU, pref, BRU, pref, BRU, pref, BRU" };

	/**
	 * Supplies the bean (project type, sequence type, multiplex flag), the per-property value
	 * models and the validation result model.
	 */
	private final ProjectPresentationModel projectPM;

	/**
	 * Filled by addField with one entry per integer field and initialized in build().
	 */
	private final ComponentAnnotations annotations;

	public OutputParameters(final ProjectPresentationModel projectPM) {
		this.projectPM = projectPM;
		annotations = new ComponentAnnotations();
	}

	/**
	 * Returns the static LAYOUT array itself: column spec first, then row spec.
	 */
	public String[] getLayoutSpecs() {
		return LAYOUT;
	}

	@Override
	protected Component build() throws BuilderException {
		// The superclass builds the panel, and only after it returns are the annotations
		// initialized and the panel wrapped.
		final JComponent component = (JComponent) super.build();
		component.setBorder(BorderFactory.createEmptyBorder());
		annotations.initialize();
		// The layered pane shows validation feedback from the project's validation result model
		// over the built component, and it is this wrapper, not the inner panel, that build
		// returns.
		final JLayeredPane pane = new TabIconFeedbackPanel(projectPM.getValidationResultModel(), component);
		pane.setBorder(BorderFactory.createEmptyBorder());
		return pane;
	}

	/**
	 * getBean() must be a Project. Short output goes in rows 2-6, pairwise alignment and ace in rows
	 * 8-18, read mode with bam or alignment info in rows 20-24, and thresholds from row 28.
	 */
	public PanelBuilder populate(final PanelBuilder panelBuilder, final CellConstraints constraints) {
		// =========================
		// -- Short Output
		// =========================

		final ValueModel includeConsensusVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.IncludeConsensus));
		// The check box reads and writes the IncludeConsensus model directly, so toggling it
		// changes the bound property with no extra listener.
		final JCheckBox consensusCheck = BasicComponentFactory.createCheckBox(includeConsensusVM,
				Property.IncludeConsensus.getPromptPlain());
		// Tooltips come from Property.getInfo for the current project type, so the same property
		// can show different help for an Assembler and a Mapper.
		consensusCheck.setToolTipText(Property.IncludeConsensus.getInfo(projectPM.getBean()
				.getProjectType()));
		// A span of 2 covers columns 2 and 3, the label column plus the gap before column 4.
		panelBuilder.add(consensusCheck, constraints.xyw(2, 2, 2));
		// 1st column

		final ValueModel valueModelRCL = projectPM.getModel(com.melsato.Utilities.beanName(Property.ReadContigLimited));
		// An Assembler shows ReadContigLimited and QuickOutput in rows 4-6 and moves
		// OutputTrimmedReads to row 2 of columns 6-9. FullDiffs appears only for other types.
		if (projectPM.getBean().getProjectType() == ProjectType.Assembler) {
			// In this branch both check boxes span columns 2-4, rows 4 and 6.
			final String promptRCL = Property.ReadContigLimited.getPrompt();
			final JCheckBox cbrcl = BasicComponentFactory.createCheckBox(valueModelRCL, promptRCL);
			cbrcl.setToolTipText(Property.ReadContigLimited.getInfo(projectPM.getBean()
					.getProjectType()));
			// xyw(2, 4, 3) spans columns 2 through 4, running into the 100dlu column.
			panelBuilder.add(cbrcl, constraints.xyw(2, 4, 3));

			final ValueModel valueModelQO = projectPM.getModel(com.melsato.Utilities.beanName(Property.QuickOutput));
			final String promptQO = Property.QuickOutput.getPrompt();
			final JCheckBox cbqo = BasicComponentFactory.createCheckBox(valueModelQO, promptQO);
			cbqo.setToolTipText(Property.QuickOutput.getInfo(projectPM.getBean().getProjectType()));
			panelBuilder.add(cbqo, constraints.xyw(2, 6, 3));

			final ValueModel valueModelOTR = projectPM.getModel(com.melsato.Utilities.beanName(Property.OutputTrimmedReads));
			final JCheckBox cbOTR = BasicComponentFactory.createCheckBox(valueModelOTR,
					Property.OutputTrimmedReads.getPromptPlain());
			// Spans columns 6-9, the right half of row 2, next to the consensus check box.
			panelBuilder.add(cbOTR, constraints.xyw(6, 2, 4));
			cbOTR.setToolTipText(Property.OutputTrimmedReads.getInfo(projectPM.getBean().getProjectType()));

		} else {

			// Same binding as in the Assembler branch, but here the check box spans only columns
			// 2-3.
			final ValueModel valueModelQO = projectPM.getModel(com.melsato.Utilities.beanName(Property.QuickOutput));
			final String promptQO = Property.QuickOutput.getPrompt();
			final JCheckBox cbqo = BasicComponentFactory.createCheckBox(valueModelQO, promptQO);
			cbqo.setToolTipText(Property.QuickOutput.getInfo(projectPM.getBean().getProjectType()));
			// For other types QuickOutput takes row 4, which leaves row 6 empty.
			panelBuilder.add(cbqo, constraints.xyw(2, 4, 2));
			// different spot for full diffs, 6th column, this doesn't apply to
			// assemblies info
			final ValueModel valueModelFD = projectPM.getModel(com.melsato.Utilities.beanName(Property.FullDiffs));
			final String promptFD = Property.FullDiffs.getPrompt();
			final JCheckBox cb = BasicComponentFactory.createCheckBox(valueModelFD, promptFD);
			// FullDiffs sits at row 2 of columns 6-9, the cell an Assembler gives to
			// OutputTrimmedReads, which here moves down to row 4.
			panelBuilder.add(cb, constraints.xyw(6, 2, 4));
			cb.setToolTipText(Property.FullDiffs.getInfo(projectPM.getBean().getProjectType()));

			final ValueModel valueModelOTR = projectPM.getModel(com.melsato.Utilities.beanName(Property.OutputTrimmedReads));
			final String promptOTR = Property.OutputTrimmedReads.getPrompt();
			final JCheckBox cbOTR = BasicComponentFactory.createCheckBox(valueModelOTR, promptOTR);
			panelBuilder.add(cbOTR, constraints.xyw(6, 4, 4));
			cbOTR.setToolTipText(Property.OutputTrimmedReads.getInfo(projectPM.getBean().getProjectType()));

		}
		// =========================
		// -- Pairwise Alignment Output
		// =========================
		// Rows 8-13
		final ValueModel pairwiseAlignmentVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.PairAlignment));

		// All three buttons share one value model, so selecting one stores its PairAlignMode and
		// deselects the others; no ButtonGroup is needed.
		final JRadioButton pairwiseAlignNone = BasicComponentFactory.createRadioButton(pairwiseAlignmentVM,
				PairAlignMode.None, resources.getString("form.radio.button.label.none.format"));
		final JRadioButton pairwiseAlignSimple = BasicComponentFactory.createRadioButton(pairwiseAlignmentVM,
				PairAlignMode.Text, resources.getString("form.radio.button.label.simple.format"));
		final JRadioButton pairwiseAlignTabbed = BasicComponentFactory.createRadioButton(pairwiseAlignmentVM,
				PairAlignMode.Tab, resources.getString("form.radio.button.label.tabbed.format"));
		pairwiseAlignNone.setToolTipText(resources.getString("pairwiseAlignment.none.tip"));
		pairwiseAlignSimple.setToolTipText(resources.getString("pairwiseAlignment.simple.tip"));
		pairwiseAlignTabbed.setToolTipText(resources.getString("pairwiseAlignment.tabbed.tip"));

		final JLabel jlpa = new JLabel(Property.PairAlignment.getPrompt());
		jlpa.setToolTipText(Property.PairAlignment.getInfo(projectPM.getBean().getProjectType()));
		// Label in column 2 at row 8, choices stacked in column 4 at rows 8, 10 and 12.
		panelBuilder.add(jlpa, constraints.xy(2, 8));
		panelBuilder.add(pairwiseAlignNone, constraints.xyw(4, 8, 2));
		panelBuilder.add(pairwiseAlignSimple, constraints.xyw(4, 10, 2));
		panelBuilder.add(pairwiseAlignTabbed, constraints.xyw(4, 12, 2));

		final ValueModel aceVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.Ace));
		final JRadioButton noAce = BasicComponentFactory.createRadioButton(aceVM, AceMode2.None,
				resources.getString("form.radio.button.label.ace.mode.none"));
		final JRadioButton singleAce = BasicComponentFactory.createRadioButton(aceVM, AceMode2.File,
				resources.getString("form.radio.button.label.ace.mode.file"));
		noAce.setToolTipText(resources.getString("ace.none.tip"));
		singleAce.setToolTipText(resources.getString("ace.single.tip"));

		// Both branches bind the same AceMode2.Dir value; only the label and tooltip depend on
		// whether the project is a Mapper.
		final JRadioButton allAce;
		if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
			allAce = BasicComponentFactory.createRadioButton(aceVM, AceMode2.Dir,
					resources.getString("form.radio.button.label.ace.mode.directory.mapper"));
			allAce.setToolTipText(resources.getString("ace.all.mapper.tip"));
		} else {
			allAce = BasicComponentFactory.createRadioButton(aceVM, AceMode2.Dir,
					resources.getString("form.radio.button.label.ace.mode.directory.assembler"));
			allAce.setToolTipText(resources.getString("ace.all.assembler.tip"));
		}

		final JRadioButton autoAce = BasicComponentFactory.createRadioButton(aceVM, AceMode2.Auto,
				resources.getString("form.radio.button.label.ace.mode.automatic"));
		final JRadioButton consedAce = BasicComponentFactory.createRadioButton(aceVM, AceMode2.Consed,
				resources.getString("form.radio.button.label.ace.mode.consed"));
		final JRadioButton consed16 = BasicComponentFactory.createRadioButton(aceVM, AceMode2.Consed16,
				resources.getString("form.radio.button.label.ace.mode.consed16"));

		autoAce.setToolTipText(resources.getString("ace.auto.tip"));
		consedAce.setToolTipText(resources.getString("ace.consed.tip"));
		consed16.setToolTipText(resources.getString("ace.consed16.tip"));

		final JLabel jlace = new JLabel(Property.Ace.getPrompt());
		jlace.setToolTipText(Property.Ace.getInfo(projectPM.getBean().getProjectType()));
		// The Ace group fills column 6 for its label and column 8 at rows 8 through 18, one even
		// row for each of its six choices.
		panelBuilder.add(jlace, constraints.xy(6, 8));
		panelBuilder.add(noAce, constraints.xyw(8, 8, 2));
		panelBuilder.add(autoAce, constraints.xyw(8, 10, 2));
		panelBuilder.add(singleAce, constraints.xyw(8, 12, 2));
		panelBuilder.add(allAce, constraints.xyw(8, 14, 2));
		panelBuilder.add(consedAce, constraints.xyw(8, 16, 2));
		panelBuilder.add(consed16, constraints.xyw(8, 18, 2));

		// Read-mode choices go in columns 2-4 at rows 20-24, under the pairwise-alignment group.
		final ValueModel aceReadModeVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.AceReadMode));

		final JLabel jlacerm = new JLabel(Property.AceReadMode.getPrompt());
		jlacerm.setToolTipText(Property.AceReadMode.getInfo(projectPM.getBean().getProjectType()));
		panelBuilder.add(jlacerm, constraints.xy(2, 20));
		final JRadioButton aceModeDefault = BasicComponentFactory.createRadioButton(aceReadModeVM, AceReadMode.Default,
				resources.getString("form.radio.button.label.ace.read.mode.default"));
		final JRadioButton aceModeRaw = BasicComponentFactory.createRadioButton(aceReadModeVM, AceReadMode.Raw,
				resources.getString("form.radio.button.label.ace.read.mode.raw"));
		final JRadioButton aceModeTrimmed = BasicComponentFactory.createRadioButton(aceReadModeVM, AceReadMode.Trimmed,
				resources.getString("form.radio.button.label.ace.read.mode.trim"));

		{
			// Holds a resource key, not text: the Default tooltip key differs for a Mapper and for
			// any other type.
			String tip;
			if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
				tip = "aceReadMode.default.tip.Mapper";
			} else {
				tip = "aceReadMode.default.tip.Assembler";
			}
			aceModeDefault.setToolTipText(resources.getString(tip));
		}
		aceModeRaw.setToolTipText(resources.getString("aceReadMode.raw.tip"));
		aceModeTrimmed.setToolTipText(resources.getString("aceReadMode.trimmed.tip"));

		panelBuilder.add(aceModeDefault, constraints.xyw(4, 20, 2));
		panelBuilder.add(aceModeRaw, constraints.xyw(4, 22, 2));
		panelBuilder.add(aceModeTrimmed, constraints.xyw(4, 24, 2));

		// Only a Mapper gets the BAM group, in column 6-8 rows 20-24. An Assembler places
		// alignment info in those same cells, and since a project is not both types the two groups
		// never share them.
		if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
			final ValueModel bamVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.Bam));
			final JRadioButton noBam = BasicComponentFactory.createRadioButton(bamVM, BamMode.None,
					resources.getString("form.radio.button.label.bam.mode.none"));
			final JRadioButton forceBam = BasicComponentFactory.createRadioButton(bamVM, BamMode.Force,
					resources.getString("form.radio.button.label.bam.mode.force"));
			final JRadioButton autoBam = BasicComponentFactory.createRadioButton(bamVM, BamMode.Auto,
					resources.getString("form.radio.button.label.bam.mode.auto"));
			noBam.setToolTipText(resources.getString("bam.none.tip"));
			forceBam.setToolTipText(resources.getString("bam.force.tip"));
			autoBam.setToolTipText(resources.getString("bam.auto.tip"));
			final JLabel jlbam = new JLabel(Property.Bam.getPrompt());
			jlbam.setToolTipText(Property.Bam.getInfo(projectPM.getBean().getProjectType()));
			panelBuilder.add(jlbam, constraints.xy(6, 20));
			panelBuilder.add(noBam, constraints.xyw(8, 20, 2));
			// The buttons are added in the order None, Auto, Force, not in the order they were
			// created.
			panelBuilder.add(autoBam, constraints.xyw(8, 22, 2));
			panelBuilder.add(forceBam, constraints.xyw(8, 24, 2));
		}

		final ValueModel aiVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.AlignInfoMode));

		final JLabel jlai = new JLabel(Property.AlignInfoMode.getPrompt());
		jlai.setToolTipText(Property.AlignInfoMode.getInfo(projectPM.getBean().getProjectType()));
		final JRadioButton aiOutputFile = BasicComponentFactory.createRadioButton(aiVM, AlignmentInfoMode.Output,
				resources.getString("form.radio.button.label.ai.output"));
		final JRadioButton aiOutputFileSmall = BasicComponentFactory.createRadioButton(aiVM, AlignmentInfoMode.OutputSmall,
				resources.getString("form.radio.button.label.ai.outputsmall"));
		final JRadioButton aiDoNotOutput = BasicComponentFactory.createRadioButton(aiVM, AlignmentInfoMode.NoOutput,
				resources.getString("form.radio.button.label.ai.nooutput"));
		// Assembler: alignment info goes beside read mode at rows 20-24. Any other type puts it in
		// column 6-8 at rows 28-32, beside the threshold fields, with the pile-up check box below
		// at row 34.
		if (projectPM.getBean().getProjectType() == ProjectType.Assembler) {
			panelBuilder.add(jlai, constraints.xy(6, 20));
			panelBuilder.add(aiOutputFile, constraints.xyw(8, 20, 2));
			panelBuilder.add(aiOutputFileSmall, constraints.xyw(8, 22, 2));
			panelBuilder.add(aiDoNotOutput, constraints.xyw(8, 24, 2));
		} else {
			panelBuilder.add(jlai, constraints.xy(6, 28));
			panelBuilder.add(aiOutputFile, constraints.xyw(8, 28, 2));
			panelBuilder.add(aiOutputFileSmall, constraints.xyw(8, 30, 2));
			panelBuilder.add(aiDoNotOutput, constraints.xyw(8, 32, 2));
			final ValueModel pileUpVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.NucleotideFreqTable));
			final JCheckBox pileUpCheck = BasicComponentFactory.createCheckBox(pileUpVM,
					Property.NucleotideFreqTable.getPromptPlain());
			String info = Property.NucleotideFreqTable.getInfo(projectPM.getBean().getProjectType());
			// Tooltip text that does not already begin with "<html" (in any case) is wrapped to
			// HTML at width 60. Text such as "<HTML>..." is left as is.
			if (!info.toLowerCase().startsWith("<html")) {
				info = UIUtilities.toMultilineHTML(info, 60);
			}
			pileUpCheck.setToolTipText(info);
			panelBuilder.add(pileUpCheck, constraints.xyw(8, 34, 2));
			// the pile-up table is only available while alignment info is written
			aiVM.addValueChangeListener(new PropertyChangeListener() {
				public void propertyChange(final PropertyChangeEvent event) {
					if (event.getNewValue() == AlignmentInfoMode.NoOutput) {
						pileUpCheck.setEnabled(false);
						pileUpCheck.setSelected(false);
					} else {
						pileUpCheck.setEnabled(true);
					}
				}
			});
		}

		// These tooltips are set after the branch, so they apply wherever the buttons were placed.
		aiOutputFile.setToolTipText(resources.getString("AlignInfoMode.output.tip"));
		aiOutputFileSmall.setToolTipText(resources.getString("AlignInfoMode.output.small.tip"));
		aiDoNotOutput.setToolTipText(resources.getString("AlignInfoMode.no.output.tip"));

		// Last threshold row used so far, from which the Mapper-only fields below start at lastRow
		// + 2. It stays 30 when the sequence type is neither Genomic nor cDNA.
		int lastRow = 30;
		if (projectPM.getBean().getProjectSequenceType() == ProjectSequenceType.Genomic) {
			// Genomic: contig thresholds at rows 28 and 30. An Assembler also gets the scaffolds
			// check box at row 32 and the scaffold length field at row 34.
			addField(panelBuilder, constraints, 28, Property.AllContigThreshold);
			addField(panelBuilder, constraints, 30, Property.LargeContigThreshold);

			if (projectPM.getBean().getProjectType() == ProjectType.Assembler) {
				final ValueModel valueModelScaffolds = projectPM.getModel(com.melsato.Utilities.beanName(Property.OutputScaffolds));
				final String promptS = Property.OutputScaffolds.getPrompt();
				final JCheckBox cbS = BasicComponentFactory.createCheckBox(valueModelScaffolds, promptS);
				panelBuilder.add(cbS, constraints.xy(2, 32));
				cbS.setToolTipText(Property.OutputScaffolds.getInfo(projectPM.getBean().getProjectType()));
				addField(panelBuilder, constraints, 34, Property.ScaffoldLengthThreshold);

			}
			// Set to 32 for every Genomic project. For a Mapper, row 32 of columns 2-4 stays empty
			// and its next field lands at row 34.
			lastRow = 32;
		} else if (projectPM.getBean().getProjectSequenceType() == ProjectSequenceType.cDNA) {
			if (projectPM.getBean().getProjectType() == ProjectType.Assembler) {
				// cDNA Assembler: four isotig/isogroup fields fill rows 28-34.
				addField(panelBuilder, constraints, 28, Property.IsotigThreshold);
				addField(panelBuilder, constraints, 30, Property.IsogroupThreshold);
				addField(panelBuilder, constraints, 32, Property.IsotigContigCountThreshold);
				addField(panelBuilder, constraints, 34, Property.IsotigContigLengthThreshold);
				lastRow = 34;
			} else if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
				// A cDNA Mapper uses the same contig thresholds as a Genomic project, but leaves
				// lastRow at 30.
				addField(panelBuilder, constraints, 28, Property.AllContigThreshold);
				addField(panelBuilder, constraints, 30, Property.LargeContigThreshold);
				lastRow = 30;
			}
		}

		if (projectPM.getBean().getProjectType() == ProjectType.Mapper) {
			final ValueModel singleReadVariantVM = projectPM.getModel(com.melsato.Utilities.beanName(Property.SingleReadVariant));
			final JCheckBox cbsrv = BasicComponentFactory.createCheckBox(singleReadVariantVM,
					Property.SingleReadVariant.getPromptPlain());
			cbsrv.setToolTipText(Property.SingleReadVariant.getInfo(projectPM.getBean().getProjectType()));
			// Row 26 sits between the read-mode group (ending at 24) and the thresholds (starting
			// at 28).
			panelBuilder.add(cbsrv, constraints.xyw(2, 26, 2));
			// Each field goes two rows down, then lastRow moves to it. Example: Genomic Mapper in
			// multiplex mode gives 32 then MinContigsDepth at 34, Min % at 36 and Max % at 38, the
			// last content row in LAYOUT. A cDNA Mapper stops at 36.
			addField(panelBuilder, constraints, lastRow + 2, Property.MinContigsDepth);
			lastRow += 2;
			if (projectPM.getBean().isMultiplexMode()) {
				addField(panelBuilder, constraints, lastRow + 2, Property.MinSampleVariantFreqPct);
				lastRow += 2;
				addField(panelBuilder, constraints, lastRow + 2, Property.MaxSampleVariantFreqPct);
			}
		}
		// Returns the builder it was given, now holding the added components.
		return panelBuilder;
	}

	/**
	 * Adds a labelled integer input for one property: label in column 2, field in column 4, both
	 * at the given even row.
	 */
	private void addField(final PanelBuilder panelBuilder, final CellConstraints constraints, final int row,
			final Property property) {
		final ValueModel valueModel = projectPM.getModel(com.melsato.Utilities.beanName(property));
		final JLabel jl = new JLabel(property.getPrompt());
		// Label and field share one tooltip, wrapped to HTML unless it already starts with
		// "<html".
		String info = property.getInfo(projectPM.getBean().getProjectType());
		if (!info.toLowerCase().startsWith("<html")) {
			info = UIUtilities.toMultilineHTML(info, 60);
		}
		jl.setToolTipText(info);
		panelBuilder.add(jl, constraints.xy(2, row));
		// createIntegerField binds the field to the property's model. Its default formatter
		// factory is then replaced by one built from MaxIntFormat, which sets how text is parsed
		// and shown.
		final JFormattedTextField field = BasicComponentFactory.createIntegerField(valueModel);
		field.setToolTipText(info);
		final ProjectInputParameters.MaxIntFormat baseFormat = new ProjectInputParameters.MaxIntFormat();
		field.setFormatterFactory(new DefaultFormatterFactory(baseFormat));
		// commit the value on every keystroke
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// A JFormattedTextField normally commits only on Enter or focus loss; this call
				// runs after every key release instead.
				Utilities.commit(field);
			}
		});
		// panelBuilder.add returns the added component, so the field itself is stored under its
		// property for use when build() initializes annotations.
		annotations.put(property, (JComponent) panelBuilder.add(field, constraints.xy(4, row)));
	}
}
