package com.obmera.nethelpdesk.activities;

/**
 * The technician's signature for one note: started by NoteDetail with "noteobj" (the Action) and
 * "tickectobj" (its FaultTicket); no result is read. ClientSignature's screen, with the
 * technician's name filled in, sent as the note's second signature (FileData2/Name2/ActionNumber2
 * of NHUpload2Signatures) or queued as data2/name2/action2.
 */
public class TecnitionSignature extends ClientSignature {

    @Override
    protected boolean forTechnician() {
        return true;
    }
}
