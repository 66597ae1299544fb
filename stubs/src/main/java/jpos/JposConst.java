// Stand-in for jpos.JposConst: only the error codes the POSPrinter stand-in raises.
package jpos;

public interface JposConst {
    int JPOS_E_NOSERVICE = 104;
    int JPOS_E_DISABLED = 105;
    int JPOS_E_NOHARDWARE = 107;
    int JPOS_E_NOEXIST = 109;
    int JPOS_E_FAILURE = 111;
}
