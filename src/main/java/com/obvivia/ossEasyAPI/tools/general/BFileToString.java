package com.obvivia.ossEasyAPI.tools.general;

import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;
import com.obvivia.ossEasyAPI.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**         
 * Converts all the lines in a text file to a string and updates the 'out' slot with the combined string.
 * It will attempt to read the entire file into memory! So be careful and know how large your file is!
 *
 */
@NiagaraType
// The status of OssFileToString indicating general fault conditions (e.g. file missing)
@NiagaraProperty( 
    name = "status",                   
    type = "BStatus",                  
    defaultValue = "BStatus.ok",       
    flags = 73 )
//
@NiagaraProperty( // The text description of the fault cause
    name = "faultCause",               
    type = "String",                   
    defaultValue = "",     
    flags = 65,  
    facets = { @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)") } )
//
@NiagaraProperty( // The full path to the input file
    name = "inputFilePath",            
    type = "BOrd",                     
    defaultValue = "BOrd.NULL",       
    flags = 0 )
//
@NiagaraProperty( // The string contents of the input file
    name = "out",                      
    type = "String",                   
    defaultValue = "",            
    flags = 73,      
    facets = { @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)"), 
               @Facet( name = "BFacets.MULTI_LINE",  value = "BBoolean.make(true)" ) } )
//
@NiagaraProperty( // The number of raw characters in the input file
    name = "fileSize",                 
    type = "int",                      
    defaultValue = "0",            
    flags = 65 )
//
@NiagaraProperty( // The last time the input file was loaded
    name = "lastUpdateTime",           
    type = "BAbsTime",                 
    defaultValue = "BAbsTime.NULL",          
    flags = 65,    
    facets = { @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)" ) } )
//
@NiagaraProperty(  // Enable or disable printing of debugging messages.
    name = "debugEnabled",             
    type = "boolean",                  
    defaultValue = "false",            
    flags = 68 )
//
@NiagaraAction(                        // Update the contents of the file.
    name = "update")
//
@NiagaraTopic(                         // Fires when the file is read successfully.
    name = "updateComplete",
    eventType = "BBoolean" )
public class BFileToString extends BComponent
{
    /*-       class definitions      -*/

    public static final Property status
        = newProperty(73, BStatus.ok, null);

    public BStatus getStatus()                  { return (BStatus)get(status); }
    public void setStatus(BStatus v)            { set(status, v, null); }

    public static final Property faultCause
        = newProperty(65, "", BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));

    public String getFaultCause()               { return getString(faultCause); }
    public void setFaultCause(String v)         { setString(faultCause, v, null); }

    public static final Property inputFilePath 
        =  newProperty(0, BOrd.NULL, null);

    public BOrd getInputFilePath()                 { return (BOrd)get(inputFilePath); }
    public void setInputFilePath(BOrd v)           { set(inputFilePath, v, null); }

    
    public static final Property out 
        = newProperty( 73, "", 
                       BFacets.make(BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)),BFacets.make(BFacets.MULTI_LINE, BBoolean.make(true))));

    public String getOut()                      { return getString(out); }
    public void setOut(String v)                { setString(out, v, null); }

    public static final Property fileSize 
        = newProperty(65, 0, null);

    public int getFileSize()                                { return getInt(fileSize); }
    public void setFileSize(int v)                          { setInt(fileSize, v, null); }

    public static final Property lastUpdateTime 
        = newProperty(65, BAbsTime.NULL, BFacets.make(
                      BFacets.SHOW_SECONDS, BBoolean.TRUE));

    public BAbsTime getLastUpdateTime()         { return (BAbsTime)get(lastUpdateTime); }
    public void setLastUpdateTime(BAbsTime v)   { set(lastUpdateTime, v, null); }

    public static final Property debugEnabled
        = newProperty(68, false, null);
    
    public boolean getDebugEnabled()               { return getBoolean(debugEnabled); }
    public void setDebugEnabled(boolean v)         { setBoolean(debugEnabled, v, null); }
   
    public static final Action update
        = newAction(0, null);

    public void update()                        { invoke(update, null, null); }

    public static final Topic updateComplete
        = newTopic( 0, null);

    public void fireUpdateComplete( BBoolean v )                { fire(updateComplete, v, null); }

    public Type getType()                                       { return TYPE; }
    public static final Type TYPE
        = Sys.loadType(BFileToString.class);


    /*-               status methods                    -*/

    @Override
    public void started()
    { 
        // If the license check fails, status and faultCause from the previous run are left as they
        // were and the fault is added.
        if ( ! OssEasyApiLicense.checkLicense() )
        {
            setFault( "ossEasyAPI is not licensed" );
            return;
        }                

        setStatus( BStatus.ok );
        setFaultCause("");
    }  


 
    /**
     * Reloads the file whenever the input file path changes.
     *
     * @param property Property
     * @param context Context
     */
    @Override
    public void changed(Property property, Context context)
    {
        // Changes made while the station loads are ignored here. started() never reads the file
        // either, so out keeps its saved value until the path changes or update is invoked.
        if(!isRunning())  return;

        if( property == inputFilePath)
        {
            // Only inputFilePath causes a read. The out, status and time writes made inside
            // doUpdate land in other branches, so they don't re-enter this method.
            doUpdate();
        }
    }
    

    /*-               niagara action methods                    -*/
    /**
     * This method is the actual function that is called when the update action is invoked.
     */
    public void doUpdate()
    {
        if ( ! OssEasyApiLicense.isLicensed() )
        {
            setFault( "ossEasyAPI is not licensed" );
            return;
        }             

        // Turn the Ord into a file so java can start working on it
        File filePath = FileUtils.getFile( getInputFilePath() );
        
        debugMsg("FileToString: " + filePath);
        // Check the file name
        if( checkFilePath(filePath) )
        {
            return;
        }

        //Build the new file's text
        try
        {
            // FileReader decodes with the JVM default charset, and the whole file is held in
            // memory.
            BufferedReader in = new BufferedReader(new FileReader(filePath));
            String line = null;
            StringBuilder text = new StringBuilder();

            // readLine strips each line terminator and a "\n" is appended instead, so CRLF files
            // come out with LF endings and a last line without a terminator gains one.
            while((line = in.readLine()) != null)
            {
                text.append(line);
                text.append("\n");
            }
            in.close();

            // Output and log
            this.setOut(text.toString());
            // Set file reading status values
            this.setFileSize(text.length());
            this.setLastUpdateTime(BAbsTime.now());
            // Set results status
            this.setStatus(BStatus.ok);
            this.setFaultCause("");
            // Fires only on a successful read. Failures fire nothing and only set status and
            // faultCause.
            this.fireUpdateComplete(BBoolean.TRUE);
            debugMsg("File length = " + text.length());
        }
        catch(Exception e)
        {
            // On failure out, fileSize and lastUpdateTime keep their previous values.
            setFault("File exception:" + e);
            if(this.getDebugEnabled())
            {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * Checks that the file exists, is readable and is a regular file; sets a fault otherwise.
     *
     * @param filePath file to check
     * @return true if the file cannot be used
     */
    private boolean checkFilePath(File filePath)
    {

        // A null file is treated as an invalid path before any File call is made on it.
        if(filePath == null)
        {
            setFault("File path invalid");
            return true;
        }

        // exists is checked before canRead so a missing file gets its own message. isFile comes
        // last so a readable directory is still rejected.
        if(!filePath.exists())
        {
            setFault("File does not exist: '"+ filePath +"'");
            return true;
        }

        if(!filePath.canRead())
        {
            setFault("File not readable:  '" + filePath + "'");
            return true;
        }

        if(!filePath.isFile())
        {
            setFault("File not valid:  '" + filePath + "'");
            return true;
        }

        return false;
    }

    /** Set station status to fault and store the cause. */
    public void setFault(String cause)
    {
        // makeFault keeps the other bits of the current status and adds fault. Only a later
        // successful update or started() resets status to plain ok.
        BStatus s = BStatus.makeFault(this.getStatus(), true);
        this.setStatus(s);
        this.setFaultCause(cause);
        OssEasyApiLog.getLog().severe("[" + this.getName() + "] " + cause );
    }

    /** Log a message to the log file if the debugging is enabled. */
    public void debugMsg( String message )
    {
        // Messages are written at FINER, so they appear only if the log level lets FINER through
        // as well.
        if (getDebugEnabled() == true)
        {
            OssEasyApiLog.getLog().finer("[" + this.getName() + "] " + message);
        }
    }

    /** Sets the icon shown in the nav tree and views. */
    public BIcon getIcon()
    {
        return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
    }
}
