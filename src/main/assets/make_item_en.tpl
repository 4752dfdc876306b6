{"general": [
  {"format": "KITCHEN TICKET\n", "size": 2, "align": 1},
  {"format": "Table: %s\n", "value": "tbl_name", "size": 3},
  {"format": "Check: %d\n", "value": "chk_num"},
  {"format": "Waiter: %s\n", "value": "emp_name"},
  {"format": "--------------------------------\n"},
  {"arryname": "items", "value": [
    {"format": "%s", "value": "name", "size": 3, "style": 1},
    {"format": " %s", "value": "name2", "size": 3},
    {"format": " x%.1f", "value": "num", "size": 3},
    {"format": " %s\n", "value": "unit", "size": 3},
    {"format": "  %s\n", "value": "desc", "style": 0}
  ]},
  {"format": "--------------------------------\n"},
  {"format": "Dishes: %d\n", "value": "item_total"},
  {"format": "%s\n", "value": "end_time"}
]}
