// Stand-in for the RT printer library's EscFactory: only the members this app calls.
package com.rt.printerlibrary.cmd;

public class EscFactory {
    public EscCmd create() {
        return new EscCmd();
    }
}
