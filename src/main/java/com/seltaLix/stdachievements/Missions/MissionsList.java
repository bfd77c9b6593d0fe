/*
 * Supplies the offline mission catalogue: four missions with ordered task lists, built as new
 * objects on each call to get. The user ID is stamped on every task, and the code picks which set
 * of display names the missions receive. Each lookup helper calls get itself and scans the result
 * in order, so it also returns freshly built objects that a caller may change without affecting
 * other calls. Missions and tasks are matched by exact string equality of their IDs.
 */
package com.seltaLix.stdachievements.Missions;

import com.seltaLix.stdachievements.Missions.Tasks.TasksDetails;

import java.util.ArrayList;
import java.util.List;

public class MissionsList {
    /**
     * Returns a new list holding missions 1 to 4 in that order, with 6, 4, 6 and 4 tasks. Every
     * task starts with state 0 and every mission with progress 0. Enabled, completed and progress
     * maximum are never set here, so they keep their defaults of false, false and 0. The id
     * argument is copied unchanged into each task's user ID, null included.
     */
    public static List<MissionsDetails> get(String id, String missionCode) {

/**
 * Mission 1
 */

        MissionsDetails mission1 = new MissionsDetails();
        // The mission ID must be set before the tasks are built, because each task copies it
        // through getMissionID. Moving this line below the tasks would leave their mission IDs
        // null.
        mission1.setMissionID("mission-e-3-1");
        // Only the codes "E" and "G" set a name, each with its own wording; any other code leaves
        // the name null. Calling equals on the literal keeps a null code from throwing.
        if ("E".equals(missionCode))
            mission1.setMissionName("المهمة الأولى");
        else if ("G".equals(missionCode))
            mission1.setMissionName("المستوى الأول");

        mission1.setMissionDesc("تصميم الموقف التعليمى الأول");
        // Every mission gets level '3', which matches the trailing l3 in each of its task IDs.
        mission1.setMissionLvl('3');
        mission1.setMissionProgress(0);
        List<TasksDetails> mission1Tasks = new ArrayList<TasksDetails>();
        TasksDetails task1 = new TasksDetails();
        // Task IDs follow t<order>-m<mission>-l<level>; this one is order 1 of mission 1. In every
        // task the number after t equals the value passed to setTsakOrder.
        task1.setTaskId("t1-m1-l3");
        task1.setUserId(id);
        task1.setMissionId(mission1.getMissionID());
        task1.setTaskName("تحديد المشكلة التعليمية");
        // Within each mission, order values run from 1 upward without gaps.
        task1.setTsakOrder(1);
        task1.setTaskState(0);
        mission1Tasks.add(task1);

        TasksDetails task2 = new TasksDetails();
        task2.setTaskId("t2-m1-l3");
        task2.setUserId(id);
        task2.setMissionId(mission1.getMissionID());
        task2.setTaskName("تحليل المشكلة التعليمية");
        task2.setTsakOrder(2);
        task2.setTaskState(0);
        mission1Tasks.add(task2);

        TasksDetails task3 = new TasksDetails();
        task3.setTaskId("t3-m1-l3");
        task3.setUserId(id);
        task3.setMissionId(mission1.getMissionID());
        task3.setTaskName("وضع الحلول");
        task3.setTsakOrder(3);
        task3.setTaskState(0);
        mission1Tasks.add(task3);

        TasksDetails task4 = new TasksDetails();
        task4.setTaskId("t4-m1-l3");
        task4.setUserId(id);
        task4.setMissionId(mission1.getMissionID());
        task4.setTaskName("اختيار الحل المناسب");
        task4.setTsakOrder(4);
        task4.setTaskState(0);
        mission1Tasks.add(task4);

        TasksDetails task5 = new TasksDetails();
        task5.setTaskId("t5-m1-l3");
        task5.setUserId(id);
        task5.setMissionId(mission1.getMissionID());
        task5.setTaskName("تطبيق الحل");
        task5.setTsakOrder(5);
        task5.setTaskState(0);
        mission1Tasks.add(task5);

        TasksDetails task6 = new TasksDetails();
        task6.setTaskId("t6-m1-l3");
        task6.setUserId(id);
        task6.setMissionId(mission1.getMissionID());
        task6.setTaskName("تقييم الحل");
        task6.setTsakOrder(6);
        task6.setTaskState(0);
        mission1Tasks.add(task6);

        // The list is stored by reference, so a later change to mission1Tasks would show through
        // getMissionTasks.
        mission1.setMissionTasks(mission1Tasks);


/**
 * Mission 2
 */

        MissionsDetails mission2 = new MissionsDetails();
        // The mission IDs differ only in their final number, 1 to 4, which matches each mission's
        // position in the returned list.
        mission2.setMissionID("mission-e-3-2");
        if ("E".equals(missionCode))
            mission2.setMissionName("المهمة الثانية");
        else if ("G".equals(missionCode))
            mission2.setMissionName("المستوى الثانى");
        mission2.setMissionDesc("إنتاج مصدر تعلم غير رقمى");
        mission2.setMissionLvl('3');
        mission2.setMissionProgress(0);

        List<TasksDetails> mission2Tasks = new ArrayList<TasksDetails>();

        TasksDetails task21 = new TasksDetails();
        task21.setTaskId("t1-m2-l3");
        task21.setUserId(id);
        task21.setMissionId(mission2.getMissionID());
        task21.setTaskName("التصميم المبدئي للوسيلة");
        task21.setTsakOrder(1);
        task21.setTaskState(0);
        mission2Tasks.add(task21);

        TasksDetails task22 = new TasksDetails();
        task22.setTaskId("t2-m2-l3");
        task22.setUserId(id);
        task22.setMissionId(mission2.getMissionID());
        task22.setTaskName("التصميم النهائي للوسيلة");
        task22.setTsakOrder(2);
        task22.setTaskState(0);
        mission2Tasks.add(task22);

        TasksDetails task23 = new TasksDetails();
        task23.setTaskId("t3-m2-l3");
        task23.setUserId(id);
        task23.setMissionId(mission2.getMissionID());
        task23.setTaskName("خطوات إنتاج الوسيلة");
        task23.setTsakOrder(3);
        task23.setTaskState(0);
        mission2Tasks.add(task23);

        TasksDetails task24 = new TasksDetails();
        task24.setTaskId("t4-m2-l3");
        task24.setUserId(id);
        task24.setMissionId(mission2.getMissionID());
        task24.setTaskName("الوسيلة في شكلها النهائي");
        task24.setTsakOrder(4);
        task24.setTaskState(0);
        mission2Tasks.add(task24);

        mission2.setMissionTasks(mission2Tasks);


/**
 * Mission 3
 */
        MissionsDetails mission3 = new MissionsDetails();
        mission3.setMissionID("mission-e-3-3");
        if ("E".equals(missionCode))
            mission3.setMissionName("المهمة الثالثة");
        else if ("G".equals(missionCode))
            mission3.setMissionName("المستوى الثالث");
        mission3.setMissionDesc("تصميم الموقف التعليمي الثاني");
        mission3.setMissionLvl('3');
        mission3.setMissionProgress(0);

        List<TasksDetails> mission3Tasks = new ArrayList<TasksDetails>();
        // These six task names repeat mission 1's names in the same order, so only the task and
        // mission IDs tell the two sets apart.
        TasksDetails task31 = new TasksDetails();
        task31.setTaskId("t1-m3-l3");
        task31.setUserId(id);
        task31.setMissionId(mission3.getMissionID());
        task31.setTaskName("تحديد المشكلة التعليمية");
        task31.setTsakOrder(1);
        task31.setTaskState(0);
        mission3Tasks.add(task31);

        TasksDetails task32 = new TasksDetails();
        task32.setTaskId("t2-m3-l3");
        task32.setUserId(id);
        task32.setMissionId(mission3.getMissionID());
        task32.setTaskName("تحليل المشكلة التعليمية");
        task32.setTsakOrder(2);
        task32.setTaskState(0);
        mission3Tasks.add(task32);

        TasksDetails task33 = new TasksDetails();
        task33.setTaskId("t3-m3-l3");
        task33.setUserId(id);
        task33.setMissionId(mission3.getMissionID());
        task33.setTaskName("وضع الحلول");
        task33.setTsakOrder(3);
        task33.setTaskState(0);
        mission3Tasks.add(task33);

        TasksDetails task34 = new TasksDetails();
        task34.setTaskId("t4-m3-l3");
        task34.setUserId(id);
        task34.setMissionId(mission3.getMissionID());
        task34.setTaskName("اختيار الحل المناسب");
        task34.setTsakOrder(4);
        task34.setTaskState(0);
        mission3Tasks.add(task34);

        TasksDetails task35 = new TasksDetails();
        task35.setTaskId("t5-m3-l3");
        task35.setUserId(id);
        task35.setMissionId(mission3.getMissionID());
        task35.setTaskName("تطبيق الحل");
        task35.setTsakOrder(5);
        task35.setTaskState(0);
        mission3Tasks.add(task35);

        TasksDetails task36 = new TasksDetails();
        task36.setTaskId("t6-m3-l3");
        task36.setUserId(id);
        task36.setMissionId(mission3.getMissionID());
        task36.setTaskName("تقييم الحل");
        task36.setTsakOrder(6);
        task36.setTaskState(0);
        mission3Tasks.add(task36);

        mission3.setMissionTasks(mission3Tasks);

/**
 * Mission 4
 */

        MissionsDetails mission4 = new MissionsDetails();
        mission4.setMissionID("mission-e-3-4");
        if ("E".equals(missionCode))
            mission4.setMissionName("المهمة الرابعة");
        else if ("G".equals(missionCode))
            mission4.setMissionName("المستوى الرابع");
        mission4.setMissionDesc("إنتاج مصدر تعلم رقمي");
        mission4.setMissionLvl('3');
        mission4.setMissionProgress(0);


        // -------------------------- handle mission Tasks -------------------------------

        List<TasksDetails> mission4Tasks = new ArrayList<>();

        TasksDetails task41 = new TasksDetails();
        task41.setTaskId("t1-m4-l3");
        task41.setUserId(id);
        task41.setMissionId(mission4.getMissionID());
        task41.setTaskName("التصميم المبدئي للوسيلة");
        task41.setTsakOrder(1);
        task41.setTaskState(0);
        mission4Tasks.add(task41);

        TasksDetails task42 = new TasksDetails();
        task42.setTaskId("t2-m4-l3");
        task42.setUserId(id);
        task42.setMissionId(mission4.getMissionID());
        task42.setTaskName("التصميم النهائي للوسيلة");
        task42.setTsakOrder(2);
        task42.setTaskState(0);
        mission4Tasks.add(task42);

        TasksDetails task43 = new TasksDetails();
        task43.setTaskId("t3-m4-l3");
        task43.setUserId(id);
        task43.setMissionId(mission4.getMissionID());
        task43.setTaskName("خطوات إنتاج الوسيلة");
        task43.setTsakOrder(3);
        task43.setTaskState(0);
        mission4Tasks.add(task43);

        TasksDetails task44 = new TasksDetails();
        task44.setTaskId("t4-m4-l3");
        task44.setUserId(id);
        task44.setMissionId(mission4.getMissionID());
        task44.setTaskName("الوسيلة فى شكلها النهائي");
        task44.setTsakOrder(4);
        task44.setTaskState(0);
        mission4Tasks.add(task44);

        mission4.setMissionTasks(mission4Tasks);

        // The insertion order here is the order callers receive, and MissionsAndTasksOffline and
        // the lookups below scan the list front to back.
        List<MissionsDetails> missionDetails = new ArrayList<>();
        missionDetails.add(mission1);
        missionDetails.add(mission2);
        missionDetails.add(mission3);
        missionDetails.add(mission4);

        return missionDetails;
    }



    public static MissionsDetails getMission(String missionId){
        // A null code leaves every name unset; ID, description, level and tasks are still filled.
        // Returns null when no ID matches, a null missionId included.
        List<MissionsDetails> items = MissionsList.get(null, null);
        // Each call rebuilds the list, so the match is a fresh object whose tasks have null user
        // IDs, and changes to it are not seen by later lookups.
        for (MissionsDetails i : items) {
            if (i.getMissionID().equals(missionId)) {
                return i;
            }
        }
        return null;
    }


    public static MissionsDetails getMission(String missionId, String missionCode){
        // Runs the same search as the one-argument overload, but names are filled when the code is
        // "E" or "G"; task user IDs stay null.
        List<MissionsDetails> items = MissionsList.get(null, missionCode);
        for (MissionsDetails i : items) {
            if (i.getMissionID().equals(missionId)) {
                return i;
            }
        }
        return null;
    }

    public static TasksDetails getTaskFromTask(String taskId){
        // An empty code matches neither "E" nor "G", so no names are set; only task IDs are read
        // here.
        List<MissionsDetails> items = MissionsList.get("", "");
        for (MissionsDetails i : items) {
            List<TasksDetails> tList = i.getMissionTasks();
            for(TasksDetails t : tList)
            {
                // Task IDs are distinct across all four missions because each one embeds its
                // mission number, so the first match is the only one; for example, "t3-m2-l3"
                // returns mission 2's third task.
                if (t.getTaskId().equals(taskId)) {
                    return t;
                }
            }
        }
        // Returns null when nothing matches, including for a null taskId, since equals(null) is
        // false.
        return null;
    }

    public static String getMissionIdFromTask(String taskId){

        // Runs the same scan as getTaskFromTask but returns the owning mission's ID: "t3-m2-l3"
        // gives "mission-e-3-2".
        List<MissionsDetails> items = MissionsList.get("", "");
        for (MissionsDetails i : items) {
            List<TasksDetails> tList = i.getMissionTasks();
            for(TasksDetails t : tList)
            {
                if (t.getTaskId().equals(taskId)) {
                    return i.getMissionID();
                }
            }
        }
        // A miss returns an empty string, where the other lookups in this class return null.
        return "";
    }
}
