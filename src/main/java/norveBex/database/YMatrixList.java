/*
 * Abstract list over a matrix row definition that can be restricted by a left and, optionally, a
 * right master foreign key. The main constructor passes the left master name to the superclass,
 * reads the left master column back from the row definition and registers the right one through
 * setRightMasterColumn. The shorter constructors start at finalize level 0 with a fresh viewport.
 * The select itself is built by the row definition's createParamSelect.
 */
package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUnimplementedException;

import java.util.Vector;

public abstract class YMatrixList extends YPostableDBList {

    YMatrixRowDefinition matrixRowDefinition;
    YColumnDefinition leftMasterColdef, rightMasterColdef;
    int leftMasterId, rightMasterId;
    
    YMatrixList(int finalizeLevel, YSession session, YMatrixRowDefinition rowDefinition,
                String leftMasterColumnName, String rightMasterColumnName, YViewPort viewPort) throws YProgramException {
        super(finalizeLevel, session, rowDefinition, leftMasterColumnName, viewPort);
        matrixRowDefinition=rowDefinition;
        // A right master is accepted only together with a left one; a right name on its own is
        // rejected below.
        if (leftMasterColumnName!=null) {
            leftMasterColdef=matrixRowDefinition.leftMasterColdef;
            if (rightMasterColumnName!=null) {
                rightMasterColdef=matrixRowDefinition.setRightMasterColumn(rightMasterColumnName);
            }
        }
        else if (rightMasterColumnName!=null) {
            throw new YProgramException(this,"Eine Matrixliste mit rechter MasterId muß auch eine linke MasterId haben.");
        }
    }
    protected YMatrixList(YSession session, YMatrixRowDefinition matrixRowDefinition) throws YProgramException {
        this (0,session, matrixRowDefinition, null, null, new YViewPort(new Vector<>(50,30)));
    }
    protected YMatrixList(YSession session, YMatrixRowDefinition matrixRowDefinition, String leftMasterColumnName) throws YProgramException {
        this(0,session, matrixRowDefinition,leftMasterColumnName, null, new YViewPort(new Vector<>(50,30)));
    }
    protected YMatrixList(YSession session, YMatrixRowDefinition matrixRowDefinition, String leftMasterColumnName, String rightMasterColumnName) throws YProgramException {
        this(0,session, matrixRowDefinition,leftMasterColumnName, rightMasterColumnName, new YViewPort(new Vector<>(50,30)));
    }

    /**
     * Rows are identified by the right foreign key of the link row definition, not by a column of
     * their own.
     */
    @Override
    public YColumnDefinition getIdColumnDefinition() throws YProgramException {
        return ((YLinkRowDefinition) getRowDefinition()).getRFkDefinition();
    }

    @Override
    protected String generateSqlSelect() throws YProgramException {
        // Without a master column the query gets no WHERE clause; otherwise it is restricted to
        // the master id.
        return postableRowDefinition.createParamSelect(masterColdef==null ? YPostableRowDefinition.OMIT_WHERE : YPostableRowDefinition.WHERE_MASTER);
    }

    @Override
    public void revert() throws YException {
        throw new YUnimplementedException(this,"revert()");
    }
    
    @Override
    protected void postThis (boolean pass1) throws YException {
        throw new YUnimplementedException(this,"postThis()");
    }
    
    @Override
    protected boolean prepareThis() throws YException {
        throw new YUnimplementedException(this,"prepareThis()");
    }

}
