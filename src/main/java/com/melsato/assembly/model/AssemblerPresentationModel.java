/*
 * Wraps an Assembler in a JGoodies PresentationModel for binding, and passes message reads and
 * clears straight through to the wrapped Assembler.
 */
package com.melsato.assembly.model;

import com.jgoodies.binding.PresentationModel;

import java.util.List;

public class AssemblerPresentationModel extends PresentationModel<Assembler> {
    private final Assembler assembler;

    public AssemblerPresentationModel(Assembler assembler) {
        super(assembler);
        this.assembler = assembler;
    }

    public List<ProjectServiceMessage> getMessages() {
        return assembler.getMessages();
    }

    public void clearMessages() {
        assembler.clearMessages();
    }
}
