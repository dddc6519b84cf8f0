/*
 * Runs one file or generation job on its own thread. The job is chosen by a Type value, and run
 * dispatches it to an App or Criteria method together with the dialog that method reports to.
 * Before calling start, callers set the job type, the file and the matching object and dialog
 * pointers, plus the x-gram type for SAVE_FILE_XGRAM. isRunning reports whether run is executing.
 */
package pseudo;

import java.io.File;

public class MyThread extends Thread
{
    /**
     * This thread writes the flag and other threads read it through isRunning; volatile makes each
     * change visible across threads.
     */
    volatile boolean running = false;
    App thePseudo = null;
    Criteria theCriteria = null;
    AppGUI window = null;
    CriteriaGUI criteriaDlg = null;
    XgramsGUI xgramsDlg = null;
    String functionStr = "";
    Type theType;
    File theFile = null;
    XgramType theXgramType;
    volatile boolean stopGenerating = false;

    public enum Type
    {
        LOAD_SOURCE_FILE,
        SAVE_FILE,
        GENERATE,
        GENERATE_ALL,
        LOAD_FILE_XGRAMS,
        LOAD_CHAR_DATABASE,
        LOAD_LEXICON,
        SAVE_FILE_XGRAM,
        LOAD_EXCLUDE_FILE
    }

    public final void setPseudoPointers(App p, AppGUI g)
    {
        thePseudo = p; window = g;
    }

    public final void setCriteriaPointers(Criteria c, CriteriaGUI dlg)
    {
        theCriteria = c; criteriaDlg = dlg;
    }

    /**
     * This shares theCriteria with setCriteriaPointers, so whichever of the two is called last
     * supplies it.
     */
    public final void setCriteriaPointerXgrams(Criteria c, XgramsGUI dlg)
    {
        theCriteria = c; xgramsDlg = dlg;
    }
    
    public final void setFunction(Type f)
    {
        theType = f;
    }
    
    public final void setFile(File f)
    {
        theFile = f;
    }
    
    public final void setType(XgramType type)
    {
        theXgramType = type;
    }
    
    @Override
    public void run()
    {
        running = true;
        try
        {
            // Each case asserts the fields it uses, but asserts run only with -ea. A null theType
            // makes the switch throw NullPointerException before any case runs.
            switch (theType) 
            {
                case LOAD_SOURCE_FILE:
                    assert thePseudo != null;
                    assert window != null;
                    assert theFile != null;   
                    thePseudo.loadSourceFile(window, theFile);
                    break;
                case SAVE_FILE:
                    assert thePseudo != null;
                    assert window != null;
                    assert theFile != null;
                    thePseudo.saveFile(window, theFile);
                    break;
                case GENERATE:
                    assert thePseudo != null;
                    // GENERATE and GENERATE_ALL pass window on without asserting it, so only the
                    // App pointer has to be set for them.
                    thePseudo.generate(window);
                    break;
                case GENERATE_ALL:
                    assert thePseudo != null;
                    thePseudo.generateAllPossiblePseudoWords(window);
                    break;
                case LOAD_FILE_XGRAMS:
                    assert theCriteria != null;
                    assert theFile != null;
                    theCriteria.loadFileForXgrams(criteriaDlg, theFile);
                    break;
                case LOAD_CHAR_DATABASE:
                    assert theCriteria != null;
                    assert theFile != null;
                    theCriteria.loadFileForCharacterDB(criteriaDlg, theFile);
                    break;
                case LOAD_LEXICON:
                    assert theCriteria != null;
                    assert theFile != null;
                    theCriteria.loadFileForWords(criteriaDlg, theFile);
                    break;
                case SAVE_FILE_XGRAM:
                    assert theCriteria != null;
                    assert theFile != null;
                    theCriteria.saveXgramFile(xgramsDlg, theFile, theXgramType);
                    break;
                case LOAD_EXCLUDE_FILE:
                    assert thePseudo != null;
                    assert window != null;
                    assert theFile != null;
                    thePseudo.loadExcludeFile(window, theFile);
                    break;
                default:
                    break;
            }
        }
        finally
        {
            // The flag is cleared in finally so that isRunning returns false even when the job
            // throws.
            running = false;
        }
    }
    
    public final boolean isRunning()
    {
        return running;
    }
}
