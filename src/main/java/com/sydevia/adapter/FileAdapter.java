/*
 * Lists the non-hidden entries of one directory for a ListView, directories first and then by
 * name, and moves down into an entry with onNext or up with onPre. buildThum refills filelist for
 * a directory, reusing FileInfo objects kept in filemap by absolute path across rebuilds. An empty
 * or unreadable directory becomes a single type-2 placeholder entry, which getCount reports as
 * zero rows. A missing start path climbs to its nearest existing ancestor, and if none is found
 * the constructor shows a toast and falls back to the external storage root.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.csee.R;
import com.sydevia.data.FileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private String path;

    private List<FileInfo> filelist;
    private HashMap<String, FileInfo> filemap;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param filePath 文件路径
     */
    public FileAdapter(Context context, String filePath) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        filelist = new ArrayList<FileInfo>();
        filemap = new HashMap<String, FileInfo>();
        path = filePath;
        // buildThum returns false only when the path is empty or no existing ancestor can be
        // found.
        try {
            // 构建文件列表
            boolean isbuildSuccess = buildThum(new File(path), 1);
            // 构建失败时改用外部存储根目录
            if (!isbuildSuccess) {
                Toast.makeText(context, "\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                path = Environment.getExternalStorageDirectory() + "";
                buildThum(new File(path), 1);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getCount() {
        // A lone type-2 entry marks an empty directory, so the list shows no rows; getView
        // therefore only sees types 0 and 1.
        if(null != filelist) {
        	if(filelist.size() > 0 && filelist.get(0).getType() == 2) {
                return 0;
            }

            return filelist.size();
        } 
        
        else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.xm_ui_lib_filemanager_filelist,null);
            vh = new ViewHolder();         
            vh.icon = (ImageView) convertView.findViewById(R.id.icon);
            vh.filename = (TextView) convertView.findViewById(R.id.filename);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (filelist.get(position).getType() == 0) {
            vh.icon.setImageResource(R.drawable.xm_ui_lib_folder);
        } else if (filelist.get(position).getType() == 1) {
            vh.icon.setImageResource(R.drawable.xm_ui_lib_file);
        }
        vh.filename.setText(filelist.get(position).getFileName());
       
        return convertView;
    }

    class ViewHolder { //这里是重复使用的复件，对组件进行保存
        ImageView icon;
        TextView filename;
    }

    /**
     * Replaces filelist with the entries of file, tagged with level, and sorts them. A missing
     * path is retried on its parent with level reset to 1: "/a/b/c" missing tries "/a/b", then
     * "/a", and "/a" has no parent here, so the result is false.
     */
    private boolean buildThum(File file, int level) throws FileNotFoundException {
    	
    	// 验证路径是否有效
        if ((file == null) || (file.getPath().equals(""))) {
            return false;
        }

        // 路径不存在时构建上级目录
        if (!file.exists()) {
            String prePath = getPrePath(file.getPath());
            return prePath != null && buildThum(new File(prePath), 1);
        }

        // 获取文件列表
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, which leaves the
        // list empty and yields the placeholder.
        filelist.clear();

        // 验证
        if (files != null) {
            for (File f : files) {
                // 验证是否是隐藏文件
                if (!f.getName().startsWith(".")) {
                	
                	// 文件是否已经索引
                    if (filemap.containsKey(f.getAbsolutePath())) {
                        // Entries seen before reuse their first FileInfo, including the level it
                        // was created with.
                        filelist.add(filemap.get(f.getAbsolutePath()));
                    } else {
                        FileInfo fileInfo = new FileInfo();

                        // 目录
                        if (f.isDirectory()) {
                            fileInfo.setType(0);
                        }

                        // 文件
                        else {
                            fileInfo.setType(1);
                        }

                        // 设置文件名称
                        fileInfo.setFileName(f.getName()); 
                        fileInfo.setPfileName(file.getName());
                        fileInfo.setLevel(level);
                        // Path holds the parent directory, so path + separator + name rebuilds the
                        // entry's full path in onNext and in the comparator.
                        fileInfo.setPath(f.getParent());

                        filemap.put(f.getAbsolutePath(), fileInfo);
                        filelist.add(fileInfo);
                    }
                }
            }
        }

        // The placeholder keeps the directory's own path, so onPre can still step up from an empty
        // directory.
        if (filelist.isEmpty()) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setType(2); 
            fileInfo.setPfileName(file.getName());
            fileInfo.setLevel(level);
            fileInfo.setPath(file.getPath());
            filelist.add(fileInfo);
        } else {
            Collections.sort(filelist, comparator);
        }

        return true;
    }

    /**
     * Descends into the entry at pos with its level plus one and returns the path built for it, or
     * null when pos is out of range or the list holds only the placeholder. Opening a plain file
     * leaves just the placeholder.
     */
    public String onNext(int pos) {
        String paths = null;

        if (pos < filelist.size() && filelist.get(0).getType() != 2) {
            try { 
                paths = filelist.get(pos).getPath() + File.separator + filelist.get(pos).getFileName();
                buildThum(new File(paths), filelist.get(pos).getLevel() + 1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
        return paths;
    }

    /**
     * Steps up one directory: a normal entry and the placeholder both give the current directory's
     * parent, e.g. entries under "/sdcard/DCIM" carry path "/sdcard/DCIM", which getPrePath cuts
     * to "/sdcard". With no parent it returns null and keeps the current entries, though the list
     * is still refreshed.
     */
    public String onPre() {
        String paths = null;
        if (filelist.size() <= 0) {
            return null;
        }

        try {
            paths = getPrePath(filelist.get(0).getPath());
            if (paths != null) {
                buildThum(new File(paths), 0);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();

        return paths;
    }

    /**
     * Cuts at the last "/"; a slash only at index 0, or none at all, gives null, so "/sdcard" has
     * no parent here.
     */
    private String getPrePath(String filepath) {
        String paths = null;
        int pos = filepath.lastIndexOf("/");
        if (pos > 0) {
            paths = filepath.substring(0, pos);
        }
        return paths;
    }

    private Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
        @Override
        public int compare(FileInfo arg0, FileInfo arg1) {
            // Checks each entry on disk to put directories before files; two directories or two
            // files compare by String.compareTo on the name, which is case-sensitive, so "B" sorts
            // before "a".
            int paths = -1;
            String path0 = arg0.getPath() + File.separator + arg0.getFileName();
            String path1 = arg1.getPath() + File.separator + arg1.getFileName();
            File f1 = new File(path0);
            File f2 = new File(path1);

            if (f1 != null && f2 != null) {
                if (f1.isDirectory() && f2.isDirectory()) {
                    paths = f1.getName().compareTo(f2.getName());
                } else if (f1.isDirectory() && !f2.isDirectory()) {
                    paths = -1;
                } else if (!f1.isDirectory() && f2.isDirectory()) {
                    paths = 1;
                } else {
                	paths = f1.getName().compareTo(f2.getName());
                }
            } else if (f1 != null) {
                paths = 1;
            }

            return paths;
        }
    };
}
