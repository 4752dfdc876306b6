{"general": [
  {"format": "厨房单\n", "size": 2, "align": 1},
  {"format": "桌号: %s\n", "value": "tbl_name", "size": 3},
  {"format": "单号: %d\n", "value": "chk_num"},
  {"format": "服务员: %s\n", "value": "emp_name"},
  {"format": "--------------------------------\n"},
  {"arryname": "items", "value": [
    {"format": "%s", "value": "name", "size": 3, "style": 1},
    {"format": " x%.1f", "value": "num", "size": 3},
    {"format": " %s\n", "value": "unit", "size": 3},
    {"format": "  %s\n", "value": "desc", "style": 0}
  ]},
  {"format": "--------------------------------\n"},
  {"format": "菜品数: %d\n", "value": "item_total"},
  {"format": "%s\n", "value": "end_time"}
]}
