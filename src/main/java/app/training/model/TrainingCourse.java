/*
 * Holds one training course as parsed from the course-list JSON. Credit values stay strings, so
 * they are shown exactly as received, and every field is reachable both directly and through the
 * getters the list adapter reads.
 */
package app.training.model;

public class TrainingCourse {
    public int stateBx;
    public int stateXx;
    public String clsCredit;
    public String creditXx;
    public String xxCredit;
    public String clsName;
    public String clsNo;
    public String bxCredit;
    public String clsCmnt;
    public String typeName;
    public int stateStulist;


    /**
     * This constructor leaves stateStulist at Java's default 0, which makes the adapter hide the
     * student-list button.
     */
    public TrainingCourse(String clsNo, String clsName, String bxCredit,
                          String clsCredit, String xxCredit, String creditXx,
                          String clsCmnt, int stateBx, int stateXx,
                          String typeName) {
        this.clsNo = clsNo;
        this.clsName = clsName;
        this.bxCredit = bxCredit;
        this.clsCredit = clsCredit;
        this.xxCredit = xxCredit;
        this.creditXx = creditXx;
        this.clsCmnt = clsCmnt;
        this.stateBx = stateBx;
        this.stateXx = stateXx;
        this.typeName = typeName;
    }

    public TrainingCourse(String clsNo, String clsName, String bxCredit,
                          String clsCredit, String xxCredit, String creditXx,
                          String clsCmnt, int stateBx, int stateXx,
                          String typeName, int stateStulist) {
        // Delegates all shared fields to the shorter constructor, then sets only the student-list
        // flag.
        this(clsNo, clsName, bxCredit, clsCredit, xxCredit, creditXx, clsCmnt, stateBx, stateXx, typeName);
        this.stateStulist = stateStulist;
    }

    public String getBxCredit() {
        return bxCredit;
    }

    public String getClsCmnt() {
        return clsCmnt;
    }

    public String getClsName() {
        return clsName;
    }

    /**
     * clsNo is never displayed; the list screen passes it as the cls_no extra when opening a
     * course or its student list.
     */
    public String getClsNo() {
        return clsNo;
    }

    public String getClsCredit() {
        return clsCredit;
    }

    public String getCreditXx() {
        return creditXx;
    }

    public int getStateBx() {
        return stateBx;
    }

    public int getStateXx() {
        return stateXx;
    }

    public String getXxCredit() {
        return xxCredit;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getStateStulist() {
        return stateStulist;
    }
}
