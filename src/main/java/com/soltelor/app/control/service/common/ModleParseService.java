/*
 * Builds a Task.TaskItem from an id and a title, using one lazily created shared instance.
 */
package com.soltelor.app.control.service.common;

import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.model.data.task.Task;

public class ModleParseService extends BaseService {
    private static ModleParseService modleParseService;

    private ModleParseService() {
    }

    public static synchronized ModleParseService getInstance() {
        if (modleParseService == null) {
            modleParseService = new ModleParseService();
        }
        return modleParseService;
    }

    public Task.TaskItem bean_2_Task(int obj, String str) {
        Task.TaskItem taskItem = new Task.TaskItem();
        taskItem.setId(obj);
        // "" + str turns a null title into the text "null".
        taskItem.setTitle("" + str);
        return taskItem;
    }

}
