/*
 * Builds a fixed, in-memory catalogue of four level-3 missions and their ordered tasks, with every
 * progress and task-state value starting at zero. get is the only builder: it creates fresh
 * objects on each call, so callers never share or alter one another's lists. getMission and
 * getMissionIdFromTask both call get("", "") and search the result linearly. Because that call
 * passes an empty level, neither the "E" nor the "G" branch runs, and the missions they return
 * have no name set by this code.
 */
package com.seltaLix.stdachievements.Missions;

import com.seltaLix.stdachievements.Missions.Tasks.TasksDetails;

import java.util.ArrayList;
import java.util.List;

public class MissionsListTemp {

    /**
     * Returns a new list of four missions in a fixed order (ids ending -3-1 to -3-4); userID is
     * copied onto every task, and level only chooses which of two name sets is applied. A null
     * level throws a NullPointerException at the first equals check.
     */
    public static List<MissionsDetails> get(String userID,String level) {

        // Missions are added in order 1 to 4, and getMissionIdFromTask relies on finding the first
        // match in this order.
        List<MissionsDetails> missions = new ArrayList<>();
        //mission 1
        MissionsDetails mission = new MissionsDetails();
        // The id has to be set before the tasks are built, because each task copies it through
        // getMissionID(); moving this line lower would give the tasks a stale mission id.
        mission.setMissionID("mission-e-3-1");
        // Only "E" and "G" set a name; any other level, including the "" passed by the lookup
        // methods, leaves the name untouched.
        if(level.equals("E")){
            mission.setMissionName("المهمة الأولى");
        }else if(level.equals("G")){
            mission.setMissionName("المستوى الأول");
        }
        // The description does not depend on level, so every caller receives the same text.
        mission.setMissionDesc("تصميم الموقف التعليمى الأول");
        // Stored as the char '3', matching the "l3" suffix in every task id below.
        mission.setMissionLvl('3');
        // Progress starts at 0; the list built here never reflects a user's saved progress.
        mission.setMissionProgress(0);
        //tasks for mission 1
        List<TasksDetails> tasks = new ArrayList<>();
        //task 1 for mission1
        TasksDetails newTask = new TasksDetails();
        // Task ids follow the pattern t{task}-m{mission}-l3, so "t1-m1-l3" is the first task of
        // mission 1. The pattern keeps ids unique across all four missions, which
        // getMissionIdFromTask needs.
        newTask.setTaskId("t1-m1-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تحديد المشكلة التعليمية");
        // The order values count up from 1 within each mission (1 to 6 here) and match each task's
        // position in the list.
        newTask.setTsakOrder(1);
        // Every task starts in state 0, the same starting value the mission's progress uses.
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 2 for mission1
        newTask = new TasksDetails();
        newTask.setTaskId("t2-m1-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تحليل المشكلة");
        newTask.setTsakOrder(2);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 3 for mission1
        newTask = new TasksDetails();
        newTask.setTaskId("t3-m1-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تقييم الحلول المقترحة");
        newTask.setTsakOrder(3);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task4
        newTask = new TasksDetails();
        newTask.setTaskId("t4-m1-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("اختيار الحل المناسب");
        newTask.setTsakOrder(4);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task5
        newTask = new TasksDetails();
        newTask.setTaskId("t5-m1-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تطبيق الحل");
        newTask.setTsakOrder(5);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task6
        newTask = new TasksDetails();
        newTask.setTaskId("t6-m1-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تقييم الحل المقترح");
        newTask.setTsakOrder(6);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //add tasks to mission 1
        mission.setMissionTasks(tasks);
        //end of mission 1

        missions.add(mission);

        //mission 2
        mission = new MissionsDetails();
        // The second mission repeats the first mission's six task names; only the m2 part of each
        // task id and the mission id set on each task tell them apart.
        mission.setMissionID("mission-e-3-2");
        if(level.equals("E")){
            mission.setMissionName("المهمة الثانية");
        }else if(level.equals("G")){
            mission.setMissionName("المستوى الثانى");
        }
        mission.setMissionDesc("إنتاج مصدر تعلم غير رقمى");
        mission.setMissionLvl('3');
        mission.setMissionProgress(0);
        //tasks for mission 2
        tasks = new ArrayList<>();
        //task 1 for mission2
        newTask = new TasksDetails();
        newTask.setTaskId("t1-m2-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تحديد المشكلة التعليمية");
        newTask.setTsakOrder(1);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 2 for mission 2
        newTask = new TasksDetails();
        newTask.setTaskId("t2-m2-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تحليل المشكلة");
        newTask.setTsakOrder(2);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 3 for mission 2
        newTask = new TasksDetails();
        newTask.setTaskId("t3-m2-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تقييم الحلول المقترحة");
        newTask.setTsakOrder(3);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task4 for mission 2
        newTask = new TasksDetails();
        newTask.setTaskId("t4-m2-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("اختيار الحل المناسب");
        newTask.setTsakOrder(4);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task5 for mission 2
        newTask = new TasksDetails();
        newTask.setTaskId("t5-m2-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تطبيق الحل");
        newTask.setTsakOrder(5);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task6 for mission 2
        newTask = new TasksDetails();
        newTask.setTaskId("t6-m2-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("تقييم الحل المقترح");
        newTask.setTsakOrder(6);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //add tasks to mission 2
        mission.setMissionTasks(tasks);
        //end of mission 2

        missions.add(mission);

        //mission 3
        mission = new MissionsDetails();
        // Missions 3 and 4 have four tasks each instead of six, so any code that counts tasks per
        // mission gets 6, 6, 4 and 4.
        mission.setMissionID("mission-e-3-3");
        if(level.equals("E")){
            mission.setMissionName("المهمة الثالثة");
        }else if(level.equals("G")){
            mission.setMissionName("المستوى الثالث");
        }
        mission.setMissionDesc("تصميم الموقف التعليمي الثاني");
        mission.setMissionLvl('3');
        mission.setMissionProgress(0);
        //tasks for mission 3
        tasks = new ArrayList<>();
        //task 1 for mission3
        newTask = new TasksDetails();
        newTask.setTaskId("t1-m3-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("التصميم المبدئي للوسيلة");
        newTask.setTsakOrder(1);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 2 for mission 3
        newTask = new TasksDetails();
        newTask.setTaskId("t2-m3-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("التصميم النهائي للوسيلة");
        newTask.setTsakOrder(2);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 3 for mission 3
        newTask = new TasksDetails();
        newTask.setTaskId("t3-m3-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("خطوات إنتاج الوسيلة");
        newTask.setTsakOrder(3);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task4 for mission 3
        newTask = new TasksDetails();
        newTask.setTaskId("t4-m3-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("الوسيلة فى شكلها النهائي");
        newTask.setTsakOrder(4);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //add tasks to mission 3
        mission.setMissionTasks(tasks);
        //end of mission 3

        missions.add(mission);

        //mission 4
        mission = new MissionsDetails();
        mission.setMissionID("mission-e-3-4");
        if(level.equals("E")){
            mission.setMissionName("المهمة الرابعة");
        }else if(level.equals("G")){
            mission.setMissionName("المستوى الرابع");
        }
        mission.setMissionDesc("إنتاج مصدر تعلم رقمي");
        mission.setMissionLvl('3');
        mission.setMissionProgress(0);
        //tasks for mission 4
        tasks = new ArrayList<>();
        //task 1 for mission4
        newTask = new TasksDetails();
        newTask.setTaskId("t1-m4-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("التصميم المبدئي للوسيلة");
        newTask.setTsakOrder(1);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 2 for mission 4
        newTask = new TasksDetails();
        newTask.setTaskId("t2-m4-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("التصميم النهائي للوسيلة");
        newTask.setTsakOrder(2);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task 3 for mission 4
        newTask = new TasksDetails();
        newTask.setTaskId("t3-m4-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("خطوات إنتاج الوسيلة");
        newTask.setTsakOrder(3);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //task4 for mission 4
        newTask = new TasksDetails();
        newTask.setTaskId("t4-m4-l3");
        newTask.setUserId(userID);
        newTask.setMissionId(mission.getMissionID());
        newTask.setTaskName("الوسيلة فى شكلها النهائي");
        newTask.setTsakOrder(4);
        newTask.setTaskState(0);
        tasks.add(newTask);
        //add tasks to mission 4
        mission.setMissionTasks(tasks);
        //end of mission 4

        missions.add(mission);

        // The list always has exactly four missions, each holding its own new task list.
        return missions;
    }

    /**
     * Looks a mission up by id in a newly built catalogue and returns it, or null when the id is
     * not one of the four.
     */
    public static MissionsDetails getMission( String missionID){
        // Empty arguments mean the returned mission has no name from this code and its tasks carry
        // an empty user id, so callers get only the structure (ids, descriptions, tasks), not user
        // data.
        List<MissionsDetails> missions = get("", "");
        for(MissionsDetails mission : missions){
            // The comparison is exact and case-sensitive, so "Mission-e-3-1" does not match.
            if(mission.getMissionID().equals(missionID)){
                return mission;
            }
        }
        // A null return means "not found"; callers must check for it before using the result.
        return null;
    }

    /**
     * Maps a task id such as "t3-m2-l3" to the id of the mission that holds it ("mission-e-3-2")
     * by scanning every task of every mission.
     */
    public static String getMissionIdFromTask(String taskId) {
        // The empty user id and level do not matter here, since the search reads only task ids and
        // mission ids.
        List<MissionsDetails> missions = get("", "");

        for (MissionsDetails mission: missions){
            for(TasksDetails task : mission.getMissionTasks()){
                // Because the task ids are unique, the first match is the only match; a null
                // taskId returns "" rather than throwing, since equals is called on the stored id.
                if (task.getTaskId().equals(taskId)){
                    return mission.getMissionID();
                }
            }
        }
        // The empty string, not null, signals an unknown task id, so callers should test for ""
        // instead of null.
        return "";
    }
}
